/*
 * Tests the flight equations without the app. fly integrates a state {vx, vy, vz, x, y, z} from
 * the origin and returns its final values. The tests check the stop event at the ground or the
 * goal line, the mirrored curve from side spin, and the drag coefficient at chosen speeds and
 * spins.
 */
package timo.home.soccerKick.ode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.DormandPrince853Integrator;
import org.junit.Test;

import timo.home.soccerKick.ode.odes.GravityAirSpinProjectileFirstOrder;
import timo.home.soccerKick.ode.odes.GravityProjectileFirstOrder;
import timo.home.soccerKick.ode.odes.utils.Utils;

public class FlightRulesTest {

    /** Flies from the origin with OdeKick's integrator and stop event; returns the final state. */
    private static double[] fly(GravityProjectileFirstOrder eqns, double vy, double vz) {
        double[] y = {0, vy, vz, 0, 0, 0};
        // Step sizes from 1e-8 to 100, tolerances 1e-10. The event is checked at least every 0.5
        // s, up to 100 iterations, and the state is integrated in place up to t = 10.
        FirstOrderIntegrator integrator = new DormandPrince853Integrator(1.0e-8, 100.0, 1.e-10, 1.e-10);
        integrator.addEventHandler(eqns, 0.5, 1.e-10, 100);
        integrator.integrate(eqns, 0, y, 10, y);
        return y;
    }

    private static GravityAirSpinProjectileFirstOrder spinning(double revolutionsPerSecond) {
        // The last entry is spin in rad/s: 8 rev/s is 16π, about 50.27.
        double[] ball = {1.177, Math.PI * Math.pow(0.109, 2), 0.436, 0.218, revolutionsPerSecond * 2 * Math.PI};
        // Spin about y, with the goal line at z = -52.5.
        return new GravityAirSpinProjectileFirstOrder(ball, new double[] {0, 1, 0}, -52.5);
    }

    @Test
    public void flightStopsAtTheGroundOrAtTheGoalLine() {
        GravityProjectileFirstOrder ground = new GravityProjectileFirstOrder(-52.5);
        // vy = 9.81 rises for 1 s and lands at 2 s; z = -10 · 2 = -20.
        double[] landed = fly(ground, 9.81, -10);
        assertEquals(2.0, ground.getTStop(), 1e-6);
        assertEquals(-20.0, landed[5], 1e-6);

        GravityProjectileFirstOrder goalLine = new GravityProjectileFirstOrder(-52.5);
        // vz = -52.5 reaches the goal line at t = 1, at height 9.81 - 9.81/2 = 4.905.
        double[] crossed = fly(goalLine, 9.81, -52.5);
        assertEquals(1.0, goalLine.getTStop(), 1e-6);
        assertEquals(9.81 - 9.81 / 2, crossed[4], 1e-6);
    }

    @Test
    public void sideSpinCurvesTheFlightAndItsSignFlipsTheCurve() {
        double[] left = fly(spinning(8), 5, -25);
        double[] right = fly(spinning(-8), 5, -25);
        // Positive spin bends x past -1 m; negative spin mirrors it exactly.
        assertTrue("curve " + left[3], left[3] < -1);
        assertEquals(-left[3], right[3], 1e-6);
    }

    @Test
    public void dragCoefficientTurnsToSpinOnlyWhenFastAndSpinning() {
        // At 20 m/s the coefficient is 0.4127 for either spin sign, in both Utils classes.
        assertEquals(0.4127, Utils.soccerCoefficientFromVelocity(20, 1), 1e-9);
        assertEquals(0.4127, Utils.soccerCoefficientFromVelocity(20, -1), 1e-9);
        assertEquals(0.4127, timo.home.soccerKick.utils.Utils.soccerCoefficientFromVelocity(20, -1), 1e-9);
        assertEquals(0.155 + 0.346 / 2, Utils.soccerCoefficientFromVelocity(12.19, 0.04), 1e-9);
        // At 12 m/s, spin changes nothing.
        assertEquals(Utils.soccerCoefficientFromVelocity(12), Utils.soccerCoefficientFromVelocity(12, 1), 1e-12);
    }
}
