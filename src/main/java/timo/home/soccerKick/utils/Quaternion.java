package timo.home.soccerKick.utils;

/**
 * This quaternion class is for more numerical computations using double 
 * precision numbers, rather than the float precision used in OpenGL.
 * It defines several standard operations like adding two quaternions,
 * multiplying two quaternions, quaternion
 * conjugation, finding the norm, etc.
 * Stored with scalar part first, i.e. q = w + xi + yj + zk
 *
 */
public class Quaternion {
	// immutable quaternion
	public final double x0, x1, x2, x3;

	/**
	 * Constructor for a float array storing the quaternion
	 */
	public Quaternion(float[] ar) {
		this(ar[0], ar[1], ar[2], ar[3]);
	}
	
	/**
	 * Constructor for double array storing the quaternion
	 */
	public Quaternion(double[] ar) {
		this(ar[0], ar[1], ar[2], ar[3]);
	}
	
	/**
	 * Quaternion Constructor
	 */
	public Quaternion(double x0, double x1, double x2, double x3) {
		this.x0 = x0;
		this.x1 = x1;
		this.x2 = x2;
		this.x3 = x3;
	}
	
	public Quaternion duplicate() {
		return new Quaternion(x0, x1, x2, x3);
	}
	
	/**
	 * Returns an array of xyz components for the axis
	 */
	public double[] getAxis() {
		return new double[] { x1, x2, x3 };
	}
	
	/**
	 * Returns a float array of xyz components for the axis
	 */
	public float[] getFloatAxis() {
		return new float[] { (float) x1, (float) x2, (float) x3 };
	}
	
	/**
	 * Returns the w (scalar) component of the quaternion
	 */
	public double getW() {
		return x0;
	}

	
	/**
	 * Return a float array storing the quaternion
	 */
	public float[] getFloat() {
		return new float[] { (float) x0, (float) x1, (float) x2, (float) x3 };
	}
	
	
	/**
	 * Return a double array storing the quaternion
	 */
	public double[] getDouble() {
		return new double[] { x0, x1, x2, x3 };
	}
	
	
	/**
	 * Prints the quaternion in the format 
	 * w[double] x[double] y[double] z[double]
	 */
	public String toString() {
		return String.format("w%.3f x%.3f y%.3f z%.3f", x0, x1, x2, x3);
	}


	/**
	 * Returns the quaternion scaled to a norm of 1
	 */
	public Quaternion getUnitQuaternion() {
		// norm() is recomputed for each component; getUnit gives the same result with one call. A
		// zero quaternion gives NaN components.
		return new Quaternion(x0 / norm(), x1 / norm(), x2 / norm(), x3
				/ norm());
	}
	
	
	/**
	 * Returns the norm, sqrt(x0^2+x1^2+x2^2+x3^2)
	 */
	public double norm() {
		return Math.sqrt(x0 * x0 + x1 * x1 + x2 * x2 + x3 * x3);
	}

	
	/**
	 * Returns a Quaternion that is the unit vector, with norm 1.
	 */
	public Quaternion getUnit() {
		double norm = this.norm();
		return new Quaternion(x0 / norm, x1 / norm, x2 / norm, x3 / norm);
	}

	
	/**
	 * Returns the conjugate of the quaternion
	 */
	public Quaternion conjugate() {
		return new Quaternion(x0, -x1, -x2, -x3);
	}

	
	/**
	 * Returns the sum of two quaternions, q1+q2
	 */
	public Quaternion plus(Quaternion b) {
		Quaternion a = this;
		return new Quaternion(a.x0 + b.x0, a.x1 + b.x1, a.x2 + b.x2, a.x3
				+ b.x3);
	}

	
	/**
	 * Returns the result of quaternion product, q1*q2
	 */
	public Quaternion times(Quaternion b) {
		Quaternion a = this;
		// Hamilton product, which does not commute: a*b and b*a differ in the vector part.
		double x0 = a.x0 * b.x0 - a.x1 * b.x1 - a.x2 * b.x2 - a.x3 * b.x3;
		double x1 = a.x0 * b.x1 + a.x1 * b.x0 + a.x2 * b.x3 - a.x3 * b.x2;
		double x2 = a.x0 * b.x2 - a.x1 * b.x3 + a.x2 * b.x0 + a.x3 * b.x1;
		double x3 = a.x0 * b.x3 + a.x1 * b.x2 - a.x2 * b.x1 + a.x3 * b.x0;
		return new Quaternion(x0, x1, x2, x3);
	}


	/**
	 * Returns the multiplicative inverse, q^-1, such that 
	 * q^-1 * q = q * q^-1 = 1
	 */
	public Quaternion inverse() {
		// Squared norm; for a unit quaternion this reduces to the conjugate. A zero quaternion
		// gives NaN or infinite components.
		double d = x0 * x0 + x1 * x1 + x2 * x2 + x3 * x3;
		return new Quaternion(x0 / d, -x1 / d, -x2 / d, -x3 / d);
	}


	/**
	 * Returns q^-1 * b
	 */
	public Quaternion divides(Quaternion b) {
		// This left-multiplies by the inverse, giving a^-1 * b rather than a * b^-1.
		Quaternion a = this;
		return a.inverse().times(b);
	}

	
	// sample client for testing
	/**
	 * Basic test programme of methods
	 */
	public static void main(String[] args) {
		Quaternion a = new Quaternion(3, 1, 0, 0);
		System.out.println("a = " + a);
		Quaternion b = new Quaternion(0, 5, 1, -2);
		System.out.println("b = " + b);
		System.out.println("norm(a)  = " + a.norm());
		System.out.println("conj(a)  = " + a.conjugate());
		System.out.println("a + b    = " + a.plus(b));
		System.out.println("a * b    = " + a.times(b));
		System.out.println("b * a    = " + b.times(a));
		System.out.println("a / b    = " + a.divides(b));
		System.out.println("a^-1     = " + a.inverse());
		System.out.println("a^-1 * a = " + a.inverse().times(a));
		System.out.println("a * a^-1 = " + a.times(a.inverse()));
	}
}
