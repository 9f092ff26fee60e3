package CydaRix;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

public class Minimizer1D
{

    /**
     * Implementations must have costGradient() return the derivative at the position last passed
     * to calculateCost(); minimize() always calls it straight after an evaluation.
     */
    public interface CostFunction1D
    {
	public double calculateCost(double position);
	public double costGradient();
    }

    /**
     * The asserts check only when assertions are enabled; otherwise any values are stored as
     * given.
     */
    public Minimizer1D(int maxIterations, double tolerance)
    {
	assert(maxIterations > 0);
	assert(tolerance >= 0.0);
	mMaxIterations = maxIterations;
	mTolerance = tolerance;
    }

    /**
     * Counts only the phase that ran last: bracketing if it gave up, otherwise the derivative
     * search.
     */
    public int getNumIterations() {return mIterations;}

    public double minimize(CostFunction1D costFn, double xStart)
    {
	// bracket the minimum
	double ax = xStart;
	// The first probe is one unit from xStart, which sets the initial scale of the bracket search.
	double bx = xStart + 1;
	double fa = costFn.calculateCost(ax);
	double fb = costFn.calculateCost(bx);
	// if needed, swap a and b to put them in the right order for the
	// bracketing routine
	if (fb > fa)
	{
	    // Swap so that the step from a to b goes downhill (fa >= fb), which the expansion below
	    // relies on.
	    double swap = ax; ax = bx; bx = swap;
	    swap = fb; fb = fa; fa = swap;
	}
	assert(fa >= fb);
	// Golden step beyond b, e.g. ax=0, bx=1 gives cx=2.618034.
	double cx = bx + kExpansionFactor * (bx-ax);
	double fc = costFn.calculateCost(cx);
	// iterate until bracket is established, exactly or approximately
	mIterations = 0;
	// Ends once fc > fb, so b sits below both neighbours and a minimum lies between a and c.
	while (fb >= fc)
	{
	    assert((ax < bx && bx < cx) || (ax > bx && bx > cx));

	    // quadratic extrapolation
	    final double kExtrapLimit = 100;
	    final double kTinyNumber = 1e-20;
	    double r = (bx-ax)*(fb-fc);
	    double q = (bx-cx)*(fb-fa);
	    // Keeps the divisor at least 1e-20 in size with its sign, so three collinear points don't
	    // divide by zero.
	    double p = q>r ? max(q-r, kTinyNumber) : min(q-r, -kTinyNumber);
	    // Vertex of the parabola through a, b and c.
	    double ux = bx - 0.5 * ((bx-cx)*q - (bx-ax)*r)/p;
	    // Parabolic jumps may reach at most 100 times the b-c gap beyond b.
	    double ulim = bx + kExtrapLimit * (cx-bx);
	    double fu;

	    // now we have four possibilities: (1) u is between b and c,
	    // (2) u is between c and the limit, (3) u is outside the
	    // limit, or (4) u is outside the limit but the extrapolation
	    // is currently ill-defined
	    if ((bx-ux)*(ux-cx) > 0.0)
	    {
		fu = costFn.calculateCost(ux);
		if (fu < fc)	// b, u, c is a bracketing triplet
		{
		    ax = bx; fa = fb;
		    bx = ux; fb = fu;
		    break;
		}
		else if (fu > fb)  // a, b, u is a bracketing triplet
		{
		    cx = ux; fc = fu;
		    break;
		}
		// The parabolic point helped neither way, so fall back to a golden step beyond c.
		ux = cx + kExpansionFactor * (cx-bx);
		fu = costFn.calculateCost(ux);
	    }
	    else if ((cx-ux)*(ux-ulim) > 0.0) // u is between c and limit
	    {
		fu = costFn.calculateCost(ux);
		if (fu < fc)
		{
		    // u is still downhill, so shift the triplet and push one golden step further out.
		    bx = cx; fb = fc;
		    cx = ux; fc = fu;
		    ux = cx + kExpansionFactor * (cx-bx);
		    fu = costFn.calculateCost(ux);
		}
	    }
	    else if ((ux-ulim)*(ulim-cx) >= 0.0)
	    {
		// limit the parabolic fit: place the guess at the limit
		// and reevaluate the function
		ux = ulim;
		fu = costFn.calculateCost(ux);
	    }
	    else
	    {
		// couldn't find a new bracket; just make up a new u and
		// proceed
		ux = cx + kExpansionFactor * (cx-bx);
		fu = costFn.calculateCost(ux);
	    }
	    // move the bracket along: discard a, move b to a, and so on
	    ax = bx; bx = cx; cx = ux;
	    fa = fb; fb = fc; fc = fu;
	    if (++mIterations > mMaxIterations)
	    {
		if (Env.debugMode())
		{
		    System.out.println("Minimizer1D: exceeded max "+
		    	"iterations during bracketing of minimum");
		}
		// Gives up with the starting point, not the best point seen so far.
		return xStart;
	    }
	}

	assert((ax < bx && bx < cx) || (ax > bx && bx > cx));
	assert(fb <= min(fa, fc));

	// now establish the bracketing envelope
	final double kConv = 1e-10; // to ensure rootfinding terminates
	final double kBisectionLimit = 0.5;
	double minBracket = min(ax, cx);
	double maxBracket = max(ax, cx);
	double d = 0.0;
	double e = 0.0;
	double u=0, fu=0, du=0;

	double x = bx; // best estimate so far
	double v = x;  // previous value of x
	double w = x;  // penultimate value of x
	double fx = costFn.calculateCost(x);  // F(x)
	double fv = fx;
	double fw = fx;
	// Derivative at x, read right after evaluating x.
	double dx = costFn.costGradient();
	double dv = dx;
	double dw = dx;

	mIterations = 0;
	while (mIterations < mMaxIterations)
	{
	    double xmid = (minBracket + maxBracket) * 0.5;
	    if (x < minBracket || x > maxBracket) // lost the brackets
	    {
		// try to keep going around the best estimate thus far,
		// but should really do something fancier
		if (Env.debugMode())
		{
		    System.out.println("Minimizer1D: search has broken the "+
			    "brackets");
		}
		// Once x has left the bracket, the midpoint is returned as the best available guess.
		return xmid;
	    }

	    // check for convergence
	    double tol = mTolerance * abs(x) + kConv;
	    // True once both bracket ends lie within 2*tol of x.
	    if (abs(x - xmid) <= 2.0*tol - kBisectionLimit*(maxBracket -
		    minBracket))
	    {
		return x;
	    }

	    // construct an estimate of the minimum using the derivatives as
	    // well as the relative positions
	    boolean bisect = true;
	    if (abs(e) > tol)	 // e = distance moved on the penultimate d
	    {
		double d1 = 2.0 * (maxBracket - minBracket);
		double d2 = d1;
		// Secant on the derivative: the zero of the line through (w,dw) and (x,dx). With equal
		// derivatives d1 stays at twice the bracket width, which fails the bracket test below.
		if (dw != dx) d1 = (w-x)*dx/(dx-dw);
		if (dv != dx) d2 = (v-x)*dx/(dx-dv);
		// which of d1 and d2 are acceptable: must lie within the brackets
		// and also indicate movement toward the minimum (dx and d have
		// opposite signs)
		double u1 = x + d1;
		double u2 = x + d2;
		// A positive product means u1 lies strictly inside the bracket.
		boolean ok1 = (minBracket-u1)*(u1-maxBracket) > 0.0 &&
			dx*d1 <= 0.0;
		boolean ok2 = (minBracket-u2)*(u2-maxBracket) > 0.0 &&
			dx*d2 <= 0.0;
		double olde = e;
		e = d;
		if (ok1 || ok2)
		{
		    if (ok1 && ok2)
			d = (abs(d1) < abs(d2) ? d1 : d2);
		    else d = (ok1 ? d1 : d2);
		    // take the parabolic step unless it is too large
		    bisect = abs(d) > abs(0.5*olde);
		}
	    }

	    // take the bisection step if the parabolic one is rejected
	    if (bisect)
	    {
		// A non-negative slope means downhill is to the left, so bisect toward minBracket;
		// otherwise toward maxBracket.
		e = dx >= 0.0 ? minBracket-x : maxBracket-x;
		d = 0.5*e;
	    }
	    else	// take the parabolic step
	    {
		 u = x + d;
		 // Don't evaluate within 2*tol of a bracket end; step tol toward the middle instead.
		 if (u-minBracket < 2.0*tol || maxBracket-u < 2.0*tol)
		    d = (xmid >= x ? tol : -tol);  // step away from endpoints
	    }
	    // f must not be evaluated too close to x
	    if (abs(d) >= tol)
	    {
		u = x + d;
		fu = costFn.calculateCost(u);
	    }
	    else
	    {
		// Steps under tol are taken as exactly tol; if that point is uphill, x is accepted as the
		// minimum.
		u = x + (d >= 0.0 ? tol : -tol);
		fu = costFn.calculateCost(u);
		if (fu > fx)  // minimum found
		    return x;
	    }
	    du = costFn.costGradient();

	    // move the diagnostics along
	    if (fu <= fx)	// this is what we want; it's better than what we
		// were already at
	    {
		// u is the new best, so old x becomes the bracket end on the far side from u.
		if (u >= x)
		    minBracket = x;
		else
		    maxBracket = x;
		v = w; fv = fw; dv = dw;
		w = x; fw = fx; dw = dx;
		x = u; fx = fu; dx = du;
	    }
	    else	// our new point was worse than what we already have
	    {
		// A worse u still shrinks the bracket on its own side.
		if (u < x)
		    minBracket = u;
		else
		    maxBracket = u;
		// Keep w and v as the two next-best points for later secant steps.
		if (fu <= fw || w == x)
		{
		    v = w; fv = fw; dv = dw;
		    w = u; fw = fu; dw = du;
		}
		else if (fu <= fv || v == x || v == w)
		{
		    v = u; fv = fu; dv = du;
		}
	    }
	    ++mIterations;
	}

	if (Env.debugMode())
	{
	    System.out.println("Minimizer1D: exceeded max iterations during"+
	    	" search for minimum");
	}
	return x;
    }

    /**
     * Each expansion step grows by this ratio over the previous one.
     */
    private static final double kExpansionFactor = 1.618034;  // golden ratio

    private int mMaxIterations;
    private double mTolerance;
    private int mIterations;
}
