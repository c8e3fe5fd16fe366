/*
 * Checks Matrix arithmetic, elementwise comparisons, slicing, joining, copying, equality and text
 * form on small examples. The m helper builds each example from one array per row. The fails
 * helper is shared with the package's other test classes, which call it to match exception
 * messages word for word.
 */
package edu.gatech.team4180.dsp;

import static org.junit.Assert.*;

import org.junit.Test;

public class MatrixTest {
	
	static Matrix m(double[]... rows) {
		return new Matrix(rows);
	}
	
	/**
	 * Passes only if r throws a RuntimeException with exactly this message; the AssertionError
	 * from fail() is not a RuntimeException, so a call that returns normally fails the test.
	 */
	static void fails(String message, Runnable r) {
		try {
			r.run();
			fail();
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}
	
	@Test
	public void arithmetic() {
		Matrix A = m(new double[]{1, 2, 3}, new double[]{4, 5, 6});
		
		// A times its transpose: 1+4+9 = 14, 4+10+18 = 32 and 16+25+36 = 77.
		assertEquals(m(new double[]{14, 32}, new double[]{32, 77}), A.mul(A.transpose()));
		assertEquals(m(new double[]{1, 4}, new double[]{2, 5}, new double[]{3, 6}), A.transpose());
		assertEquals(m(new double[]{2, 4, 6}, new double[]{8, 10, 12}), A.el_add(A));
		assertEquals(A.el_mul(2.0), A.el_add(A));
		assertEquals(A.el_add(-1.0), A.el_sub(1.0));
		assertEquals(new Matrix(2, 3), A.el_sub(A));
		assertEquals(new Matrix(2, 3, 1.0), A.el_div(A));
		// The true flag swaps the operands, giving 4 / x, so 4/8 = 0.5; el_pow with true likewise
		// gives 2^x rather than x^2.
		assertEquals(m(new double[]{1, 0.5, 0.25}), m(new double[]{4, 8, 16}).el_div(4.0, true));
		assertEquals(m(new double[]{2, 4, 8}), m(new double[]{1, 2, 3}).el_pow(2.0, true));
		assertEquals(m(new double[]{1, 4, 9}), m(new double[]{1, 2, 3}).el_pow(2.0));
		assertEquals(21, A.sum(), 0);
		assertEquals(m(new double[]{1, -1}), m(new double[]{0, Math.PI}).cos());
		assertEquals(m(new double[]{0, 2}), m(new double[]{1, 100}).log10());
		
		// A 2-by-3 matrix cannot multiply another 2-by-3, because the inner sizes 3 and 2 differ.
		fails("Matrices cannot be multiplied.", () -> A.mul(A));
		fails("Matrix dimensions must match.", () -> A.el_add(A.transpose()));
		fails("Matrix dimensions connot be negative", () -> new Matrix(-1, 2));
	}
	
	@Test
	public void comparisons() {
		Matrix A = m(new double[]{1, 2, 3});
		
		// Comparisons give 1.0 where they hold and 0.0 elsewhere.
		assertEquals(m(new double[]{1, 0, 0}), A.el_lt(2.0));
		assertEquals(m(new double[]{1, 1, 0}), A.el_lte(2.0));
		assertEquals(m(new double[]{0, 0, 1}), A.el_gt(2.0));
		assertEquals(m(new double[]{0, 1, 1}), A.el_gte(2.0));
		assertEquals(m(new double[]{0, 1, 0}), A.el_eq(2.0));
		assertEquals(m(new double[]{0, 1, 0}), A.el_gt(1.0).el_and(A.el_lt(3.0)));
		assertEquals(new Matrix(1, 3), A.el_and(0.0));
	}
	
	@Test
	public void rowsColumnsAndJoins() {
		Matrix A = m(new double[]{1, 2, 3}, new double[]{4, 5, 6});
		
		// get_row(1, 1) takes row 1 from column 1 onward.
		assertEquals(m(new double[]{5, 6}), A.get_row(1, 1));
		assertEquals(m(new double[]{2}, new double[]{5}), A.get_column(1));
		assertEquals(m(new double[]{4, 6}), A.col_remove(1).row_remove(0));
		assertEquals(m(new double[]{1, 2}, new double[]{4, 5}), A.col_remove(2));
		assertEquals(m(new double[]{1, 2, 3, 1, 2, 3}, new double[]{4, 5, 6, 4, 5, 6}), A.horz_cat(A));
		// Concatenating onto an empty matrix yields A's contents.
		assertEquals(A, new Matrix().concat(A));
		// stack puts its argument above the receiver, while vert_cat puts it below.
		assertEquals(m(new double[]{4, 5, 6}, new double[]{1, 2, 3}), A.get_row(0).stack(A.get_row(1)));
		assertEquals(A, A.get_row(0).vert_cat(A.get_row(1)));
		
		Matrix B = A.deep_copy();
		// Writes columns 0 through 1 of row 1, end inclusive; A stays unchanged afterwards, so the
		// copy does not share its storage.
		B.row_assign(1, 0, 1, m(new double[]{7, 8}));
		B.set(0, 2, 9);
		assertEquals(m(new double[]{1, 2, 9}, new double[]{7, 8, 6}), B);
		assertEquals(m(new double[]{1, 2, 3}, new double[]{4, 5, 6}), A);
		assertEquals(A, new Matrix(A));
		assertEquals(A, Matrix.deep_copy(A));
		assertEquals(0, Matrix.deep_copy(new Matrix()).toArray().length);
		assertEquals(A.hashCode(), new Matrix(A.toArray()).hashCode());
		assertNotEquals(A, A.transpose());
		// Each row begins on a new line, and every value is followed by a space.
		assertEquals("\n1.0 2.0 3.0 \n4.0 5.0 6.0 \n", A.toString());
		
		fails("concatenated matrices must have same row count.", () -> A.horz_cat(A.get_row(0)));
		fails("concatenated matrices must have same column count", () -> A.vert_cat(A.transpose()));
		// Rows 1 to 2 run past A's two rows.
		fails("row range is invalid.", () -> A.get_column(0, 1, 2));
		fails("column index out of bounds.", () -> A.col_remove(3));
		fails("Index out of bounds.", () -> A.set(2, 0, 1));
	}
}
