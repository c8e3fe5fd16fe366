/*
 * A two-argument function on doubles that a lambda can implement.
 */
package edu.gatech.team4180.dsp;

public interface MatOp {
    abstract double call(double x, double y);
}
