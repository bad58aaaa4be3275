package timo.home.soccerKick.utils;

/**
 * A class for other functions that the codebase can use
 */
public class Utils {
	/**
	 * Returns the coefficient for the given speed, assuming no spin.
	 * @param speed Speed that the ball is travelling
	 * @return Coefficient based on logistic function
	 */
	public static double soccerCoefficientFromVelocity(double speed) {
		return soccerCoefficientFromVelocity(speed, 0);
	}

	/**
	 * Returns the coefficient based on speed and spin. Fast, noticeably
	 * spinning balls use a power law in the spin rate; otherwise a logistic
	 * function of the speed is used.
	 *
	 * @param speed Speed of object
	 * @param spin Spinrate in rad/s
	 * @return Coefficient
	 */
	public static double soccerCoefficientFromVelocity(double speed, double spin) {
		// Ideally this should be driven by Re not speed
		if (speed >= 12.19 && Math.abs(spin) >= 0.05) {
			// Power law in the spin's size; with spin 1 rad/s this gives 0.4127.
			return 0.4127 * Math.pow(Math.abs(spin),0.3056);
		}
		else {
			// Logistic curve fit against speed
			return 0.155 + 0.346 / (1 + Math.exp((speed - 12.19) / 1.309));
		}
	}

	/**
	 * Returns the 2-norm of a vector, sqrt(x^2+y^2+...+z^2)
	 * @param in Vector to get length of
	 */
	public static double norm(double[] in) {
		double out = 0;
		for (int i = 0; i < in.length; i++) {
			out += in[i] * in[i];
		}
		return Math.sqrt(out);
	}
	
	/**
	 * Returns the vector scaled by its vector length to have a length of 1
	 */
	public static double[] getUnit(double[] in) {
		// get norm of vector
		double norm = norm(in);
		double[] out = new double[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = in[i] / norm;
		}
		return out;
	}
	
	/**
	 * Returns the dot/inner product of two vectors, a * b'
	 */
	public static double dot(double[] a, double[] b) {
		// Only the first three components are used, whatever the array length.
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	/**
	 * Does the cross product between two vectors, a x b
	 */
	public static double[] cross(double[] a, double[] b) {
		double[] out = new double[3];
		out[0] = a[1] * b[2] - a[2] * b[1];
		out[1] = a[2] * b[0] - a[0] * b[2];
		out[2] = a[0] * b[1] - a[1] * b[0];
		return out;
	}
	
	/**
	 * Returns the unit vector between two points
	 */
	public static double[] getCamUnitVector(float[] in1, float[] in2) {
		double[] out = new double[] { in2[0] - in1[0], in2[1] - in1[1],
				in2[2] - in1[2] };
		return getUnit(out);
	}

	/**
	 * Returns a quaternion calculated from a vector in 3 dimensions,
	 * relative to the (0, 0, -1) direction
	 */
	public static Quaternion getRotation(double[] in) {

		// dot AND cross
		double[] base = new double[] { 0, 0, -1 };
		// need the dot product and the cross product
		double dot = Utils.dot(in, base);
		// Assumes in is a unit vector so the dot lies in [-1, 1]; outside that acos returns NaN.
		double a = Math.acos(dot);
		// now cross product
		double[] cross  = Utils.cross(in, base);
		// A zero cross product means in is parallel or antiparallel to the base.
		if (Utils.norm(cross) != 0) {
			double[] out = getUnit(cross);
			double w = Math.cos(a / 2.0);
			// Sine terms are negated, so this is the conjugate of the rotation from in to the base
			// about in x base.
			double x = -Math.sin(a / 2) * out[0];
			double y = -Math.sin(a / 2) * out[1];
			double z = -Math.sin(a / 2) * out[2];
			return new Quaternion(w, x, y, z);
		}
		// parallel vectors give the identity rotation, antiparallel ones a half turn about y
		return dot < 0 ? new Quaternion(0, 0, 1, 0) : new Quaternion(1, 0, 0, 0);
	}
	
	/**
	 * Scalar multiplication of an array, s * a 
	 * @param s scalar to apply to vector
	 */
	public static double[] multiplyArray(double a[], double s) {
		double out[] = new double[a.length];
		for(int k = 0; k < a.length; k++)
			out[k] = a[k] * s;
		return out;
	}
}
