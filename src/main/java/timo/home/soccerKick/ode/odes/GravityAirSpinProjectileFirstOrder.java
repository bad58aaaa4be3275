/*
 * Supplies the spinning-ball equations of motion. On top of the parent's gravity, state layout and
 * stop event, it adds air drag opposite the velocity and a Magnus force perpendicular to both spin
 * axis and velocity, with spin decaying over time.
 */
package timo.home.soccerKick.ode.odes;

import timo.home.soccerKick.utils.Quaternion;
import timo.home.soccerKick.ode.odes.utils.Utils;

public class GravityAirSpinProjectileFirstOrder extends GravityProjectileFirstOrder {

    double rho;     // density of air
    double area;    // area of ball
    double mass;    // mass of ball
    double diameter;
    double spinRate;
    double spinSign;

    double[] spinAxis;

    /**
     * params must be ordered density, area, mass, diameter, signed spin rate; the sign only flips
     * the Magnus direction.
     */
    public GravityAirSpinProjectileFirstOrder(double[] params, double[] spinAxis, double maxZ) {

        super(maxZ);

        rho = params[0];
        area = params[1];
        mass = params[2];
        diameter = params[3];
        spinSign = Math.signum(params[4]);
        spinRate = Math.abs(params[4]);

        this.spinAxis = spinAxis;
    }

    public void computeDerivatives(double t, double[] y, double[] yDot) {

        double[] v = { y[0], y[1], y[2] };
        double speed = Utils.norm(v);
        // Ratio of surface speed to ball speed, with spin decaying as e^(-t/7). Speed must be
        // nonzero, since both this and getUnit divide by it.
        double omega = (diameter/2) * (spinRate * Math.exp(-t / 7.0f)) / speed;

        double accAirMag = rho * 0.5 * area * speed * speed * Utils.soccerCoefficientFromVelocity(speed, omega) / mass;

        // air drag derivative
        double[] unitV = Utils.getUnit(v);
        // With scalar-first Hamilton products, these two steps reduce to -accAirMag times the unit
        // velocity; for example, u=(1,0,0) gives (-accAirMag,0,0).
        Quaternion unitQ1 = (new Quaternion(0.0, -1.0, 0.0, 0.0)).times(new Quaternion(new double[]{0.0, unitV[0], unitV[1], unitV[2]})).getUnit();
        double[] accAirDrag = (new Quaternion(0.0, -accAirMag, 0.0, 0.0)).times(unitQ1).getAxis();

        double accSpinMag = rho * 0.5 * area * speed * speed * omega * spinSign / mass;
        // Uses the spin ratio itself as the lift coefficient.
        double[] accSpinMagnus = Utils.multiplyArray(Utils.getUnit(Utils.cross(Utils.getUnit(spinAxis),unitV)), accSpinMag);

        // velocity derivative
        yDot[0] = accAirDrag[0] + accSpinMagnus[0];
        yDot[1] = accAirDrag[1] + accSpinMagnus[1] + G;
        yDot[2] = accAirDrag[2] + accSpinMagnus[2];

        // position derivative
        yDot[3] = y[0]; // dx/dt = v_x
        yDot[4] = y[1]; // dy/dt = v_y
        yDot[5] = y[2]; // dz/dt = v_z

    }
}
