/*
 * Holds a dense rows×cols matrix of doubles and provides copying, slicing, concatenation, products
 * and element-wise arithmetic and comparisons. Most operations build a new Matrix through the
 * double[][] constructor, which copies each element, so results never share row arrays with their
 * sources; set and row_assign are the only methods that change the receiver. Every element-wise
 * method goes through the private op, which checks dimensions and applies a MatOp cell by cell.
 * The scalar forms first build a same-sized matrix filled with the scalar. Comparisons give 1.0
 * for true and 0.0 for false.
 */
package edu.gatech.team4180.dsp;

import java.util.Arrays;

public class Matrix {
	/**
	 * Tolerance for the equality and logical-and tests below: values closer than this count as
	 * equal, and products no larger than this count as false.
	 */
	public static final double EPSILON = 2.2204e-16;
	public static final double INF = 2e20;
	
	/**
	 * Kept in step with mat's dimensions by every constructor, because loops and checks read these
	 * fields and not mat.length.
	 */
	private int rows, cols;
	private double mat[][];
	
	public Matrix(int rows, int cols, double ini) {
		if (rows < 0 || cols < 0)
			throw new RuntimeException("Matrix dimensions connot be negative");
		
		mat = new double[rows][cols];
		this.cols = cols;
		this.rows = rows;
		
		// Java arrays start zeroed, so the fill loop is skipped when ini is 0.
		if (ini != 0.0d)
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					mat[i][j] = ini;
	}
	
	public Matrix(int rows, int cols) {
		this(rows, cols, 0.0);
	}
	
	public Matrix(double data[][]) {
		if (data == null)
			throw new RuntimeException("source array cannot be null");
		
		rows = data.length;
		// Column count comes from the first row alone, or zero with no rows; ragged rows fail
		// during the copy.
		cols = (rows == 0) ? 0 : data[0].length;
		mat = new double[rows][cols];

		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				mat[i][j] = data[i][j];
	}
	
	public Matrix(double data[]) {
		if (data == null)
			throw new RuntimeException("source array connot be null");
		
		rows = 1;
		cols = data.length;
		mat = new double[rows][cols];
		
		for(int i = 0; i < cols; i++)
			mat[0][i] = data[i];
	}
	
	/**
	 * Goes through the double[][] constructor, so the new matrix gets its own copy and later
	 * changes to M do not reach it.
	 */
	public Matrix(Matrix M) {
		if (M == null)
			throw new RuntimeException("Matrix cannot be null");
		
		Matrix N = new Matrix(M.mat);
		this.rows = N.num_rows();
		this.cols = N.num_cols();
		this.mat = N.mat;
	}
	
	public Matrix() {
		this(0, 0);
	}
	
	public static Matrix deep_copy(Matrix M) {
		if (M == null)
			throw new RuntimeException("cannot deep copy a null Matrix.");
		
		double[][] NewM = new double[M.rows][M.cols];

		for (int i = 0; i < M.rows; i++)
			for (int j = 0; j < M.cols; j++)
				NewM[i][j] = M.mat[i][j];

		return new Matrix(NewM);
	}
	
	public Matrix deep_copy() {
		double[][] NewM = new double[this.rows][this.cols];

		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++)
				NewM[i][j] = this.mat[i][j];

		return new Matrix(NewM);
	}
	
	public int[] size() {
		return new int[]{rows, cols};
	}

	/**
	 * Returns true when either dimension is zero, so a 3×0 matrix counts as empty.
	 */
	public boolean isEmpty() {
		if (rows == 0 || cols == 0)
			return true;

		return false;
	}

	public int num_rows() {
		return rows;
	}

	public int num_cols() {
		return cols;
	}
	
	/**
	 * Returns a fresh copy, so callers can change the array without touching this matrix.
	 */
	public double[][] toArray(){
		return (this.deep_copy()).mat;
	}

	/**
	 * Standard triple-loop product: an n×m times m×p matrix gives n×p, for example 2×3 times 3×4
	 * gives 2×4. Each cell is the dot product of row i of this and column j of M.
	 */
	public Matrix mul(Matrix M){
		if (M == null)
			throw new RuntimeException("Matrix cannot be null");
		
		if (this.cols != M.rows)
			throw new RuntimeException("Matrices cannot be multiplied.");
		
		Matrix C = new Matrix(this.rows, M.cols);
		int n = this.rows;
		int p = M.cols;
		int m = M.rows;
		double temp = 0.0;
		
    	for (int i = 0; i < n; i++)
        	for (int j = 0; j < p; j++){
        		for (int k = 0; k < m; k++)
        			temp += this.mat[i][k] * M.mat[k][j];
        		
        		C.mat[i][j] = temp;
        		// The accumulator is shared across cells, so it must be reset after each one or
        		// the sums would carry over.
        		temp = 0.0;
        	}
    	
		return C;
	}

	public Matrix transpose() {
		Matrix M = new Matrix(this.cols, this.rows);

		for (int i = 0; i < this.cols; i++)
			for (int j = 0; j < this.rows; j++)
				M.mat[i][j] = this.mat[j][i];

		return M;
	}

	public Matrix cos(){
		double[][] C = new double[this.rows][this.cols];
		
		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++)
				C[i][j] = Math.cos(this.mat[i][j]);
		
		return new Matrix(C);
	}
	
	public Matrix log10(){
		double[][] C = new double[this.rows][this.cols];
		
		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++)
				C[i][j] = Math.log10(this.mat[i][j]);
		
		return new Matrix(C);
	}

	public double sum(){
		double s = 0.0;

		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++)
				s += this.mat[i][j];

		return s;
	}

	/**
	 * Writes A's first row into columns beg_col through end_col (inclusive) of the given row,
	 * changing this matrix in place and returning it for chaining. For example, row_assign(1, 2,
	 * 4, A) copies A(0,0..2) into row 1, columns 2..4.
	 */
	public Matrix row_assign(int row, int beg_col, int end_col, Matrix A){
		if (A == null)
			throw new RuntimeException("source Matrix cannot be null");
		
		if (this.rows == 0)
			throw new RuntimeException("cannot assign row to an empty Matrix.");
		
		int k = 0;
		for (int i = beg_col; i <= end_col; i++)
			this.mat[row][i] = A.mat[0][k++];

		return this;
	}

	public Matrix row_assign(int row, Matrix A) {
		return this.row_assign(row, 0, A.cols - 1, A);
	}

	public Matrix row_assign(Matrix A){
		return this.row_assign(0, 0, A.cols - 1, A);
	}
	
	/**
	 * Returns a 1×k row vector built from DSP.range over the given row and column bounds; the
	 * shorter forms pass cols - 1 as the end.
	 */
	public Matrix get_row(int row, int beg_col, int end_col){
		if (this.rows == 0)
			throw new RuntimeException("operation cannot be performed on empty Matrix.");
		
		if (row >= this.rows)
			throw new RuntimeException("row index out of bounds.");
		
		double[] r = DSP.range(this.mat[row], beg_col, end_col);
		return new Matrix(r);
	}

	public Matrix get_row(int row) {
		return this.get_row(row, 0, this.cols - 1);
	}
	
	public Matrix get_row(int row, int beg_col){
		return this.get_row(row, beg_col, this.cols - 1);
	}
	
	/**
	 * Returns an (end_row - beg_row + 1)×1 column vector with inclusive bounds. For example, rows
	 * 1..3 of column 2 give a 3×1 matrix.
	 */
	public Matrix get_column(int col, int beg_row, int end_row) {
		if (this.cols == 0)
			throw new RuntimeException("operation cannot be performed on empty Matrix.");
		
		if (col >= this.cols)
			throw new RuntimeException("column index out of bounds.");
			
		if (beg_row < 0 || end_row < 0 || col < 0)
			throw new RuntimeException("negtive indices are invalid.");
		
		if (beg_row > end_row || end_row >= this.rows)
			throw new RuntimeException("row range is invalid.");
		
		double[][] C = new double[end_row - beg_row + 1][1];
		int k = 0;
		
		for (int i = beg_row; k < C.length; k++, i++)
			C[k][0] = this.mat[i][col];

		return new Matrix(C);
	}

	public Matrix get_column(int col, int beg_row){
		return this.get_column(col, beg_row, this.rows - 1);
	}
	
	public Matrix get_column(int col){
		return this.get_column(col, 0, this.rows - 1);
	}
	
	/**
	 * Puts the remaining row arrays into C by reference; the final constructor copies them, so the
	 * result is independent of this matrix.
	 */
	public Matrix row_remove(int row) {
		if (this.rows == 0)
			throw new RuntimeException("operation cannot be performed on empty Matrix.");
		
		if (row >= this.rows)
			throw new RuntimeException("row index out of bounds.");
		
		double[][] C = new double[this.rows - 1][this.cols];
		int k = 0;
		for (int i = 0; i < this.rows; i++)
			if (i != row)
				C[k++] = this.mat[i];

		return new Matrix(C);
	}

	public Matrix col_remove(int col) {
		if (this.cols == 0)
			throw new RuntimeException("operation cannot be performed on empty Matrix.");
			
		if (col >= this.cols)
			throw new RuntimeException("column index out of bounds.");

		double[][] C = new double[this.rows][this.cols - 1];

		// Each row is rebuilt from the columns before col and the columns after it, joined
		// together.
		for (int i = 0; i < this.rows; i++)
			C[i] = DSP.concatenate(DSP.range(this.mat[i], 0, col - 1),
			                       DSP.range(this.mat[i], col + 1, this.cols - 1));

		return new Matrix(C);
	}

	public Matrix concat(Matrix A) {
		return this.horz_cat(A);
	}

	/**
	 * An empty receiver (zero rows) returns a copy of M. This lets a caller start from new
	 * Matrix() and append columns one at a time.
	 */
	public Matrix horz_cat(Matrix M) {
		if (M == null)
			throw new RuntimeException("cannot concatenate with null Matrix.");
		
		if(this.rows == 0)
			return new Matrix(M);
		
		if (this.rows != M.rows)
			throw new RuntimeException("concatenated matrices must have same row count.");

		double[][] C = new double[this.rows][this.cols + M.cols];

		for (int i = 0; i < this.rows; i++)
			C[i] = DSP.concatenate(this.mat[i], M.mat[i]);

		return new Matrix(C);
	}

	/**
	 * Mirrors horz_cat: when the receiver has zero columns, a copy of M is returned; otherwise the
	 * rows of this are followed by the rows of M.
	 */
	public Matrix vert_cat(Matrix M) {
		if (M == null)
			throw new RuntimeException("cannot concatenate with null Matrix.");
		
		if(this.cols == 0)
			return new Matrix(M);
		
		if (this.cols != M.cols)
			throw new RuntimeException("concatenated matrices must have same column count");

		double[][] C = new double[this.rows + M.rows][this.cols];
		int k = 0;

		for (int i = 0; i < this.rows; i++)
			C[k++] = this.mat[i];

		for (int i = 0; i < M.rows; i++)
			C[k++] = M.mat[i];

		return new Matrix(C);
	}

	// places M above this matrix
	public Matrix stack(Matrix M){
		return M.vert_cat(this);
	}
	
	public double get(int i, int j){
		return this.mat[i][j];
	}
	
	public void set(int i, int j, double v){
		if (i < this.rows && j < this.cols)
			this.mat[i][j] = v;
		else
			throw new RuntimeException("Index out of bounds.");
	}

	public Matrix el_add(Matrix M) {
		return this.op(M, new MatElemAdd());
	}

	public Matrix el_add(double value) {
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemAdd());
	}

	public Matrix el_sub(Matrix M) {
		return this.op(M, new MatElemSub());
	}

	public Matrix el_sub(double value) {
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemSub());
	}

	public Matrix el_mul(Matrix M) {
		return this.op(M, new MatElemMul());
	}

	public Matrix el_mul(double value) {
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemMul());
	}

	public Matrix el_div(Matrix M) {
		return this.op(M, new MatElemDiv());
	}

	public Matrix el_div(double value){
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemDiv());
	}

	// invert: divide value by each element instead of each element by value
	public Matrix el_div(double value, boolean invert){
		Matrix M = new Matrix(this.rows, this.cols, value);
		
		if (invert)
			return M.op(this, new MatElemDiv());
			
		return this.op(M, new MatElemDiv());
	}
	
	public Matrix el_pow(Matrix M){
		return this.op(M, new MatElemPow());
	}

	public Matrix el_pow(double value){
		Matrix M = new Matrix(this.rows, this.cols, value);		
		return this.op(M, new MatElemPow());
	}

	// invert: raise value to each element instead of each element to value
	public Matrix el_pow(double value, boolean invert){
		Matrix M = new Matrix(this.rows, this.cols, value);
		
		if (invert)
			return M.op(this, new MatElemPow());
			
		return this.op(M, new MatElemPow());
	}

	public Matrix el_lt(Matrix M){
		return this.op(M, new MatElemLess());
	}

	public Matrix el_lt(double value){
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemLess());
	}

	public Matrix el_gt(Matrix M){
		return this.op(M, new MatElemGreater());
	}

	public Matrix el_gt(double value){
		Matrix M = new Matrix(this.rows, this.cols, value);		
		return this.op(M, new MatElemGreater());
	}

	public Matrix el_lte(Matrix M){
		return this.op(M, new MatElemLessEq());
	}

	public Matrix el_lte(double value) {
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemLessEq());
	}

	public Matrix el_gte(Matrix M){
		return this.op(M, new MatElemGreaterEq());
	}

	public Matrix el_gte(double value) {
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemGreaterEq());
	}

	public Matrix el_eq(Matrix M){
		return this.op(M, new MatElemEq());
	}

	public Matrix el_eq(double value){
		Matrix M = new Matrix(this.rows, this.cols, value);
		return this.op(M, new MatElemEq());
	}

	/**
	 * Logical and on numbers: a cell is 1.0 when the product of the two values has magnitude above
	 * EPSILON. So 0.5 and 2 give 1.0, 0 and 5 give 0.0, and 1e-9 with 1e-9 gives 0.0 because the
	 * product 1e-18 is below EPSILON.
	 */
	public Matrix el_and(Matrix M){
		return this.op(M, new MatElemAnd());
	}

	public Matrix el_and(double value){
		Matrix M = new Matrix(this.rows, this.cols, value);		
		return this.op(M, new MatElemAnd());
	}
	
	/**
	 * Starts with a newline, then prints one line per row with values separated by spaces.
	 */
	public String toString() {
		String s = "\n";

		if (this.mat != null) {
			for (int i = 0; i < this.rows; i++) {
				for (int j = 0; j < this.cols; j++)
					s += this.mat[i][j] + " ";
				s += "\n";
			}
		}

		return s;
	}
	
	/**
	 * Exact comparison row by row with Arrays.equals, without the EPSILON tolerance; the
	 * dimensions must match first.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof Matrix))
			return false;

		Matrix M = (Matrix)o;

		if (this.rows != M.rows || this.cols != M.cols)
			return false;

		boolean T = true;
		for (int i = 0; i < this.rows; i++)
			if (!Arrays.equals(this.mat[i], M.mat[i]))
				T = false;

		return T;
	}
	
	/**
	 * Built from the same dimensions and per-row Arrays.hashCode that equals compares, so equal
	 * matrices get equal hashes.
	 */
	public int hashCode() {
		int hash = 13; 
		hash = 37*hash + this.cols;
		hash = 37*hash + this.rows;
		for(int i = 0; i < this.rows; i++)
			hash = 37*hash + Arrays.hashCode(this.mat[i]);
		
		return hash;
	}
	
	// applies o element-wise to this and A, which must have the same dimensions
	private Matrix op(Matrix A, MatOp o) {
		if (A == null || o == null)
			throw new RuntimeException("Matrix cannot be null.");
		
		if (A.rows != this.rows || A.cols != this.cols)
			throw new RuntimeException("Matrix dimensions must match.");
		
		Matrix C = new Matrix(this.rows, this.cols);
		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.cols; j++)
				C.mat[i][j] = o.call(this.mat[i][j], A.mat[i][j]);
		
		return C;
	}

	private class MatElemAdd implements MatOp {
		public double call(double a, double b) { return (a + b); }
	}

	private class MatElemSub implements MatOp {
		public double call(double a, double b) { return (a - b); }
	}

	private class MatElemDiv implements MatOp {
		public double call(double a, double b) { return (a / b); }
	}

	private class MatElemMul implements MatOp {
		public double call(double a, double b) { return (a * b); }
	}

	private class MatElemEqual implements MatOp {
		public double call(double a, double b) {
			if (Math.abs(a - b) < EPSILON)
				return 1.0;
			else
				return 0.0;
		}
	}

	private class MatElemLess implements MatOp {
		public double call(double a, double b) {
			if (a < b)
				return 1.0;
			else
				return 0.0;
		}
	}

	private class MatElemGreater implements MatOp {
		public double call(double a, double b) {
			if (a > b)
				return 1.0;
			else
				return 0.0;
		}
	}

	private class MatElemLessEq implements MatOp {
		public double call(double a, double b) {
			if (a <= b)
				return 1.0;
			else
				return 0.0;
		}
	}

	private class MatElemGreaterEq implements MatOp {
		public double call(double a, double b) {
			if (a >= b)
				return 1.0;
			else
				return 0.0;
		}
	}

	private class MatElemEq implements MatOp {
		/**
		 * Equality within an absolute tolerance: for example, 0.1+0.2 against 0.3 gives 1.0, since
		 * the difference is about 5.6e-17, which is below EPSILON.
		 */
		public double call(double a, double b) {
			if (Math.abs(a - b) < EPSILON)
				return 1.0;
			else
				return 0.0;
		}
	}
	
	private class MatElemAnd implements MatOp {
		public double call(double a, double b) {
			if (Math.abs(a * b) > EPSILON)
				return 1.0;
			else
				return 0.0;
		}
	}

	private class MatElemPow implements MatOp {
		public double call(double a, double b) { return Math.pow(a, b); }
	}
	
}
