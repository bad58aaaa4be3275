/*
 * Runs one kick simulation. run() turns the kick parameters into a launch velocity, then
 * integrates GravityAirSpinProjectileFirstOrder with a Dormand–Prince 8(5,3) integrator until its
 * stop event fires or an estimated end time is reached. It then broadcasts the stop time and the
 * final position. The interpolating output model is kept so that getFlightPath can sample the path
 * afterwards, which requires run() to have completed.
 */
package timo.home.soccerKick.ode;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.commons.math3.ode.ContinuousOutputModel;
import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.DormandPrince853Integrator;

import timo.home.soccerKick.ode.odes.GravityAirSpinProjectileFirstOrder;
import timo.home.soccerKick.utils.Constants;
import timo.home.soccerKick.utils.Quaternion;

public class OdeKick implements Runnable {

    final String TAG = "OdeKick";

    private float[][] parameters;
    private double[] initPos;
    private ArrayList<Double> xs;
    private ArrayList<Double> ys;
    private ArrayList<Double> zs;
    private double tMax;
    private ContinuousOutputModel com;
    private double[] ballParameters;
    private float[] spinAxis;
    private double maxZ;
    private Context context;

    public OdeKick (float[][] parameters, double[] ballParameters, float[] spinAxis, double[] initPos, double maxZ, Context context) {

        this.parameters = parameters;
        this.ballParameters = ballParameters;
        this.spinAxis = spinAxis;
        this.initPos = initPos;
        this.maxZ = maxZ;
        this.context= context;

    }

    public void run() {

        // The tMax estimate below is four times the drag-free time to apex: 20 m/s at 30° gives
        // 20·0.5/9.81·4 ≈ 4.08 s, leaving margin for the stop event to end integration first.
        xs = new ArrayList<Double>();
        ys = new ArrayList<Double>();
        zs = new ArrayList<Double>();

        // approximate flight duration assuming no spin
        tMax = ((parameters[0][0] * Math.sin(((double) parameters[3][0])/180 * Math.PI)) / 9.81) * 4;

        double diameter = ballParameters[0];
        double mass = ballParameters[1];
        double spinRate = parameters[2][0]*2*Math.PI;
        double area = ballParameters[2];
        double rho = ballParameters[3];

        // Azimuth is offset by 90°, so an azimuth of 90 with zero elevation launches along +x.
        float alpha = (float) ((parameters[3][1] - 90f) / 180f * Math.PI);
        float theta = (float) (parameters[3][0] / 180f * Math.PI);

        // rotation from ball coords to global coords
        Quaternion azimuthRotation = new Quaternion(Math.cos(alpha/2.0f), 0f * Math.sin(alpha/2.0f), -1f * Math.sin(alpha/2.0f), 0f * Math.sin(alpha/2.0f));
        Quaternion elevationRotation = new Quaternion(Math.cos(theta/2.0f), 0f * Math.sin(theta/2.0f), 0f * Math.sin(theta/2.0f), 1f * Math.sin(theta/2.0f));

        // initial condition for velocity
        Quaternion v0 = new Quaternion(0, parameters[0][0], 0, 0);

        // q·v·q* rotates the x-aligned speed first by theta about z, lifting it toward +y (the
        // axis gravity acts on), then by alpha about -y; the vector part is the launch velocity.
        double[] v0RotatedAxis = (azimuthRotation.times(elevationRotation.times(v0).times(elevationRotation.conjugate()))
                .times(azimuthRotation.conjugate())).getAxis();
        GravityAirSpinProjectileFirstOrder eqns = new GravityAirSpinProjectileFirstOrder(new double[] {rho, area, mass, diameter, spinRate}, new double[]  {spinAxis[0], spinAxis[1], spinAxis[2]}, maxZ);

        // Velocity occupies indices 0–2 and position 3–5. yf is y0 itself, so integrate()
        // overwrites the initial state with the final one.
        double[] y0 = {v0RotatedAxis[0], v0RotatedAxis[1], v0RotatedAxis[2], initPos[0], initPos[1], initPos[2]};
        double[] yf = y0;

        final double abs = 1.e-10, rel = 1.e-10;

        FirstOrderIntegrator integrator = new DormandPrince853Integrator(1.0e-8, 100.0, abs, rel);
        com = new ContinuousOutputModel();
        // add a handler that will store the intermediate ODE solution steps
        integrator.addStepHandler(com);

        // add a handler that will stop the integration
        integrator.addEventHandler(eqns, 0.5, 1.e-10, 100);

        // The equations also act as the stop event, which is checked at most every 0.5 s and
        // located to 1e-10 s.
        double t0 = 0.0;
        integrator.integrate(eqns, t0, y0, tMax, yf);

        // The stop time is -1 if no event fired; the flight then plays to the end of integration.
        if (eqns.getTStop() >= 0) tMax = eqns.getTStop();

        Intent intent = new Intent();
        intent.setAction(Constants.ODE_DONE);
        intent.putExtra(Constants.ODE_DONE, tMax);
        intent.putExtra(Constants.ODE_X, yf[3]);
        intent.putExtra(Constants.ODE_Y, yf[4]);
        intent.putExtra(Constants.ODE_Z, yf[5]);
        context.sendBroadcast(intent);

    }

    /**
     * Samples at 0, Δ, 2Δ… while below tMax, so tMax 1.0 and Δ 0.25 give four points. The returned
     * lists are fields, so each call clears lists returned earlier.
     */
    public ArrayList<ArrayList<Double>> getFlightPath (double timeDelta){

        xs.clear(); ys.clear(); zs.clear();

        for (double ti = 0; ti < tMax; ti += timeDelta){

            com.setInterpolatedTime(ti);
            double[] yi = com.getInterpolatedState();

            xs.add(yi[3]);
            ys.add(yi[4]);
            zs.add(yi[5]);

        }

        ArrayList<ArrayList<Double>> flightPath = new ArrayList<ArrayList<Double>>();

        flightPath.add(xs);
        flightPath.add(ys);
        flightPath.add(zs);

        return flightPath;

    }

}
