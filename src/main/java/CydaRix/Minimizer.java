package CydaRix;

//Performs minimization of multidimensional functions.
public class Minimizer implements Minimizer1D.CostFunction1D
{
	// Minimization of 1D subproblems.
	private static final int kMaxIterations1D = 20;
	private static final double kTolerance1D = 0.01;
	
	// Interface of functions to minimize.
	public interface CostFunction
	{
		//Must return the value of the function at the given point, and
		//set the given array to the gradient of the function at that point.
		public double calculateCost(double[] point, double[] gradient);
	}
	
  // Line-search minimization.
	private CostFunction mLineCostFn;
	private double[] mLineStart;
  private double[] mLineDirec;
  private double[] mLinePoint;
  private double[] mLineGradient;

	// Main minimization.
	private Minimizer1D mMinimizer1D;
  private int mMaxIterations;
  private double mTolerance;

	// Results.
  private double mCost;
  private int mIterations;

	//Constructor.
	public Minimizer(int maxIterations, double tolerance)
	{
		assert(maxIterations > 0);
		assert(tolerance >= 0.0);

		//Store given arguments.
		mMaxIterations = maxIterations;
		mTolerance = tolerance;
		
		//Create minimizer for minimizing the 1D line functions.
		mMinimizer1D = new Minimizer1D(kMaxIterations1D, kTolerance1D);
	}
	
	//Returns the cost attained by the minimization routine.
	public double getFinalCost()
	{
		return mCost;
	}
	
	//Returns the number of iterations performed during the previous application
	//of the minimization routine.
	public int getNumIterations()
	{
		return mIterations;
	}

	//Minimizes a multi-dimensional function starting from the given initial
	//point.
	public void minimize(CostFunction costFn, double[] params)
	{
		int numParams = params.length;
		double direc[] = new double[numParams];
		double g[] = new double[numParams];
		double h[] = new double[numParams];

		//Calculate the gradient of the function, at the start point.
		mCost = costFn.calculateCost(params, direc);
		double d2 = 0.0;
		for (int k = 0; k < numParams; k++)
		{
			double d = -direc[k];
			g[k] = d;
			h[k] = d;
			direc[k] = d;
			d2 += d * d;
		}

		//Ensure we haven't got a zero gradient (unlikely).
		if (d2 == 0.0) return;

		//Iterate until the cost seems to have stopped decreasing.
		for (mIterations = 0; mIterations < mMaxIterations; ++mIterations)
		{
			//Advance in the direction of the gradient line search, until the
			//graph has reached its minimum in that direction.
			lineMinimize(costFn, params, direc);

			//Calculate the gradient at the new point.
			double oldCost = mCost;
			mCost = costFn.calculateCost(params, direc);
			// A line search should not raise the cost by more than the tolerance.
			assert(mCost <= oldCost + mTolerance);

			//Finish if the decrease in cost has fallen below the tolerance.
			if (mCost < oldCost - mTolerance)
			{
				//Calculate the two gradient quantities.
				double g2 = 0.0;
				double gamma = 0.0;
				for (int k = 0; k < numParams; k++)
				{
					g2 += g[k] * g[k];
					d2 += direc[k] * direc[k];
					// direc holds the new gradient and g the negated old one. So gamma = (new -
					// old)·new / |old|², the Polak–Ribière factor.
					gamma += (direc[k] + g[k]) * direc[k];
				}

				//Test again for zero gradient (also unlikely).
				if (g2 == 0.0) return;

				//Update the gradient direction.
				gamma /= g2;
				for (int k = 0; k < numParams; k++)
				{
					g[k] = -direc[k];
					// New direction = -new gradient + gamma * previous direction. h keeps that
					// direction for the next update.
					direc[k] = h[k] = g[k] + gamma * h[k];
				}
			}
			else
				break;
		}
	}

	//Calculates the minimum of the given line function.  The line point is
	//given by the position of the minimum along the line.
	private void lineMinimize(CostFunction costFn, double[] startPoint, double[] direction)
	{
		//Set this object up with the details of the cost function and the line.
		mLineCostFn = costFn;
		// References are stored rather than copies. startPoint is moved in place, so params holds
		// the result when minimize returns.
		mLineStart = startPoint;
		mLineDirec = direction;

		//Ensure that ancillary arrays are the right size here.
		if (mLinePoint == null || mLinePoint.length != startPoint.length)
		{
			mLinePoint = new double[startPoint.length];
			mLineGradient = new double[startPoint.length];
		}

		double direc2 = 0.0;
		for (int k = 0; k < mLineDirec.length; k++)
		{
			double d = mLineDirec[k];
			direc2 += d * d;
		}
		// A zero direction leaves the point unchanged.
		if (direc2 == 0.0) return;

		//Actually perform the minimization.
		double x = mMinimizer1D.minimize(this, 0.0);

		//Move the final point to the minimum along the line.
		for (int k = 0; k < startPoint.length; k++)
			startPoint[k] += x * direction[k];
	}
	
	//Return the value of this line function at the given point,
	//i.e. (start + x * direc).
	public double calculateCost(double x)
	{
		for (int k = 0; k < mLineStart.length; k++)
			mLinePoint[k] = mLineStart[k] + x * mLineDirec[k];
		// The cost function fills mLineGradient, and costGradient() relies on it. It is therefore
		// only valid for the x most recently passed here.
		return mLineCostFn.calculateCost(mLinePoint, mLineGradient);
	}
	
	//Calculate the gradient along the line.
	public double costGradient()
	{
		double gradient = 0.0;
		// Gives the slope along the line as direc · gradient. For example, direc (1,2) and
		// gradient (3,-1) give 1.
		for (int k = 0; k < mLineDirec.length; k++)
			gradient += mLineDirec[k] * mLineGradient[k];
		return gradient;
	}
}
