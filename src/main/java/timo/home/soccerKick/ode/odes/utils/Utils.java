/*
 * Static helpers for the flight equations: a speed- and spin-dependent aerodynamic coefficient and
 * small vector operations on double arrays.
 */
package timo.home.soccerKick.ode.odes.utils;

public class Utils {

    /**
     * With zero omega, the logistic branch is always taken.
     */
    public static double soccerCoefficientFromVelocity(double vel){
        return soccerCoefficientFromVelocity(vel, 0.0);
    }

    // Cd(v) & Cd(omega)
    public static double soccerCoefficientFromVelocity(double vel, double omega){

        // The spin regime applies only at 12.19 m/s or more with |omega| ≥ 0.05; omega 0.1 gives
        // 0.4127·0.1^0.3056 ≈ 0.204. Otherwise a logistic curve falls from about 0.501 at low
        // speed, through 0.328 at 12.19 m/s, toward 0.155.
        if(vel >= 12.19 && Math.abs(omega) >= 0.05){
            return 0.4127*Math.pow(Math.abs(omega),0.3056);
        } else {
            return 0.155+0.346/(1+Math.exp((vel-12.190)/1.309));
        }

    }

    public static double norm(double[] vec){

        double normSqr = 0.0;

        for (int i = 0; i < vec.length; i++){
            normSqr += vec[i]*vec[i];
        }

        return Math.sqrt(normSqr);

    }

    public static double[] getUnit(double[] vec){

        double[] unitVec = new double[vec.length];
        // A zero vector gives 0/0, so every component becomes NaN.
        double vecNorm = norm(vec);

        for (int i = 0; i < vec.length; i++) {
            unitVec[i] = vec[i] / vecNorm;
        }

        return unitVec;

    }

    public static double[] cross(double[] a, double[] b){

        double[] c = new double[3];

        // Only the first three entries of each input are read.
        c[0] =  a[1]*b[2]-a[2]*b[1];
        c[1] =  a[2]*b[0]-a[0]*b[2];
        c[2] =  a[0]*b[1]-a[1]*b[0];

        return c;

    }

    public static double[] multiplyArray(double[] arr, double mult){

        double[] arrMult = new double[arr.length];

        for (int i = 0; i < arr.length; i++){
            arrMult[i] = arr[i]*mult;
        }

        return arrMult;

    }
}
