/*
 * Defines a six-value projectile state (velocity, then position, with +y vertical) moving under
 * gravity alone. The class is also its own event handler, which records the time and stops
 * integration at a boundary.
 */
package timo.home.soccerKick.ode.odes;

import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.events.EventHandler;

public class GravityProjectileFirstOrder
        implements FirstOrderDifferentialEquations, EventHandler {

    double tStop = -1.0;
    final double G = -9.81;
    double maxZ;

    public GravityProjectileFirstOrder(double maxZ) {
        this.maxZ = maxZ;
    }

    public double getTStop(){

        return this.tStop;

    }

    public int getDimension() {
        return 6;
    }

    public void computeDerivatives(double t, double[] y, double[] yDot) {

        yDot[0] = 0;
        yDot[1] = G;
        yDot[2] = 0;
        yDot[3] = y[0];
        yDot[4] = y[1];
        yDot[5] = y[2];

    }

    public void init(double t0, double[] y0, double t) {
    }

    public double g(double t, double[] y) {

        double boundaryDistance;

        // The result is the smaller of the height and z - maxZ, so it crosses zero only when one
        // term changes sign while the other is positive, for example z passing maxZ at a height of
        // 1.2 m.
        if (y[4] < (y[5] - (maxZ))){
            boundaryDistance = y[4];
        } else {
            boundaryDistance = y[5] - (maxZ);
        }

        return boundaryDistance;

    }

    public Action eventOccurred(double t, double[] y,
                                final boolean increasing) {

        // Left at -1 when no event fires, which OdeKick checks.
        tStop = t;
        return Action.STOP;

    }

    public void resetState(double t, double[] y) {
    }
}
