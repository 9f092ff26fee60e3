/*
 * Produces a smooth random sequence, one value per call, by summing several layers. Each layer
 * eases between two random endpoints with a cubic curve, steps along at its own rate, and draws a
 * new endpoint when it crosses 1.
 */
package CydaRix;

//----------------------------------------------------------------------------------------------
// Random, arbitrary terrain.  Very smooth.
//----------------------------------------------------------------------------------------------
class Terrain {
    public Terrain( int numLevels, double decayFactor )
    {
        assert( numLevels > 0 );
        assert( decayFactor > 0 && decayFactor <= 1.0 );

        mDecayFactor = decayFactor;

        mXVals = new double[numLevels];
        mYValsA = new double[numLevels];
        mYValsB = new double[numLevels];

        for ( int k = 0; k < numLevels; ++ k ) {
            // TODO pick random positions to start?
            mXVals[k] = 0.0;
            mYValsA[k] = 2.0*Env.randomFloat() - 1.0;
            mYValsB[k] = 2.0*Env.randomFloat() - 1.0;
        }
    }

    public double nextValue()
    {
        double sum = 0.0;

        int m = 1;
        for ( int k = 0; k < mXVals.length; ++ k )
        {
            // Scaling before adding weights layer k by decay^(numLevels-1-k). For example, with 3
            // levels and decay 0.5, layer 0 counts 0.25 and layer 2 counts 1.
            sum *= mDecayFactor;

            sum += mYValsA[k] + (mYValsB[k] - mYValsA[k])*cubicInterp(mXVals[k]);

            // Layer k steps 1/2^k per call. Layer 2 steps 0.25, renewing every 4 calls, while
            // layer 0 renews every call.
            mXVals[k] += 1.0/m;
            if ( mXVals[k] >= 1.0 )
            {
                mXVals[k] -= 1.0;
                // Reusing B as the next A keeps the layer continuous.
                mYValsA[k] = mYValsB[k];
                mYValsB[k] = 2.0*Env.randomFloat() - 1.0;
            }

            m *= 2;
        }

        return sum;
    }

    private double cubicInterp( double x )
    {
        // Interpolation function with tangent zero at endpoints and monotonically
        // increasing between.
        assert( x >= 0 && x <= 1.0 );
        // This is 3x²−2x³; for example, x = 0.5 gives 0.5.
        double y = x*x*(3.0 - 2*x);
        assert( y >= 0.0 && y <= 1.0 );
        return y;
    }

    private double mDecayFactor;
    private double[] mXVals;
    private double[] mYValsA;
    private double[] mYValsB;
}
