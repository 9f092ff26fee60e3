package CydaRix;

import java.util.Arrays;

//! \brief Calculate a wobbly track through a cave for
//! a player or an obstacle to ride.
public class WobbleTrack implements Minimizer.CostFunction {

    //! Build a wobble track.
    //! \param cave          The terrain that defines bounds through which the wobble must navigate.
    //! \param xStart        X-position where the track starts.
    //! \param yStart        Y-position where the track starts.
    //! \param period        X-separation between successive wobble points.
    //! \param gap           Y-separation between the actual track and the terrain boundaries.
    public WobbleTrack( Cave cave, int xStart, int yStart, int period, int gap ) {

        assert( cave != null );
        assert( period > 0 );
        assert( gap >= 0 );

        // The starting point is the last track point; the track extends leftward from it
        // toward the cave's minimum x-coordinate in steps of the period.

        mDeltaX = period;

        int xMin = cave.getXMin(), xMax = cave.getXMax();
        assert( xStart >= xMin && xStart <= xMax );

        // Initialize the original track
        int n = (xStart - xMin) / mDeltaX;
        // Track points sit at mMinX + k*period, and the last one is exactly at xStart. For
        // example, xMin 0, xStart 105 and period 20 give n=5, 6 points and mMinX=5.
        mTrackY = new int[n+1];
        // The constructor always fixes the last point. buildTrack and calculateCost also handle a
        // fixed point elsewhere.
        mFixedIndex = mTrackY.length - 1;
        mTrackY[mFixedIndex] = yStart; // This point is fixed at yStart in all future iterations

        mMinX = xStart - n*mDeltaX;

        // Create the track.
        buildTrack( cave, gap );
    }


    // Observe the absolute range for which the wobble track provides information.
    public int getMinX() {
        return mMinX;
    }

    public int getMaxX() {
        return mMinX + mDeltaX*(mTrackY.length - 1);
    }


    //! Determine the wobble track's Y-position at a given X.
    //! \param x             The X-position.
    //! \return The track's Y-value at x.
    public int getY( int x )
    {
        double pos = ((double)(x-mMinX))/mDeltaX;
        assert( pos >= 0.0 && pos <= (mTrackY.length - 1) );

        int index = (int)Math.floor(pos);

        double h = pos - index;
        assert( h >= 0.0 && h <= 1.0 );
        // An exact hit returns the stored point. This also avoids reading index+1 when x ==
        // getMaxX().
        if ( h == 0.0 ) {
            return mTrackY[index];
        }

        // Use the smooth cubic function, on the range [0.0,1.0], which has horizontal slope at its
        // minimum and maximum.  This assures the smoothness of the track.
        double f = h*h*(3.0 - 2*h);
        int y0 = mTrackY[index], y1 = mTrackY[index+1];
        double y = y0 + f*(y1 - y0);
        return (int)Math.round(y);
    }


    //! Construct the track array.
    //! \param cave          The terrain that defines bounds through which the wobble must navigate.
    //! \param gap           Y-separation between the actual track and the terrain boundaries.
    private void buildTrack( Cave cave, int gap )
    {
        // With a single point there is nothing to optimise, so the quality keeps this sentinel.
        // Otherwise it holds the minimiser's final cost.
        mQuality = 1000000.0;
        if ( mTrackY.length == 1 )
            return;

        // Create an array that stores, for each cave sample point within the track's range, the index
        // of the track segment containing it, its interpolation weight within that segment, and its
        // vertical bounds.
        int xMin = cave.getXMin();
        int xMax = cave.getXMax();
        int xDelta = cave.getXDelta();
        // This rounds up to the first cave sample at or right of mMinX. For example, xMin 0,
        // xDelta 4 and mMinX 5 give iMin 2, that is x=8.
        int iMin = (mMinX + xDelta-1 - xMin)/xDelta;
        // This rounds down to the last cave sample at or left of the track's last point.
        int iMax = (mMinX + mDeltaX*(mTrackY.length-1) - xMin)/xDelta;
        assert ( iMin >= 0 && xMin + iMax*xDelta <= xMax );

        int num = iMax - iMin + 1;  // Number of points representing cave terrain (iMin...iMax inclusive).
        mCostFactors = new double[num][4]; // Segment index, weight, vertical bounds
        for ( int i = 0; i < num; ++i ) {
            int x = xMin + (iMin + i)*xDelta;
            int yFloor = cave.getYFloor( x ) - gap;
            int yCeiling = cave.getYCeiling( x ) + gap;
            int index = (x - mMinX)/mDeltaX;  // The smaller of two adjacent track points overlapping this point
            // A sample exactly on the last track point belongs to the last segment with h=1.
            if (index == mTrackY.length - 1)
                --index;
            double h = ((double)(x - (mMinX + mDeltaX*index)))/mDeltaX;
            assert( h >= 0.0 && h <= 1.0 );
            // Storing the smoothed weight lets calculateCost's linear blend y0*(1-f)+y1*f
            // reproduce getY exactly.
            double f = h*h*(3.0 - 2.0*h);
            assert( index >= 0 && index < mTrackY.length - 1 );
            // A repeated segment index is marked -1 so the previous segment is reused.
            if (i > iMin && mCostFactors[i-1][0] == index)
                index = -1;
            // Row layout is {segment, weight, yFloor, yCeiling}. Row 0 is never -1, so
            // calculateCost always has a segment to reuse.
            mCostFactors[i] = new double[] {index, f, yFloor, yCeiling};
        }

        // Improve the track wiggles to optimize the track relative to the terrain
        double[] yVals = new double[mTrackY.length - 1];
        for ( int k = 0; k < yVals.length; ++k ) {
            // The fixed point is left out of yVals, so track indices above mFixedIndex shift down
            // by one.
            int index = (k < mFixedIndex) ? k : (k+1); // Index of track position that we are now choosing
            int x = mMinX + mDeltaX*index;
            int yMin = cave.getYCeiling( x ) + gap;
            int yMax = cave.getYFloor( x ) - gap;
            // The start is random within the gap-shrunk bounds, so repeated builds can yield
            // different tracks.
            yVals[k] = Env.randomInt( yMin, yMax );
        }
        kMinimizer.minimize( this, yVals );

        // Now save the result
        for ( int k = 0; k < yVals.length; ++k ) {
            int index = (k < mFixedIndex) ? k : (k+1); // Index of track position that we are now choosing
            mTrackY[index] = (int)Math.round( yVals[k] );
        }
        // kMinimizer is shared by all tracks, so its final cost must be read before any other
        // minimize() call.
        mQuality = kMinimizer.getFinalCost();
    }


    //! Calculate the cost for a track that follows a set of y-position targets.
    //! The minimizer calls this function as it searches for the optimum solution.
    //! \param yPositions  The targetted y-positions for track points.
    //! \param dCost       The gradient of the cost with respect to the y-positions.
    @Override public double calculateCost( double[] yPositions, double[] dCost )
    {
        assert( yPositions.length == mTrackY.length - 1 );
        assert( dCost.length == yPositions.length );

        double cost = 0.0;

        // Clear the cost gradient.
        Arrays.fill( dCost, 0.0 );

        int i0 = -1, i1 = -1;   // Index numbers for the two points being evaluated.
        double y0 = 0.0, y1 = 0.0;  // Tentative new y-coordinates, to be evaluated

        // Determine a quadratic cost for anywhere that we are outside of the requested interval.
        {
            for ( int k = 0; k < mCostFactors.length; ++k ) {
                assert( mCostFactors[k].length == 4 );
                int index = (int)mCostFactors[k][0];
                if ( index >= 0 ) {
                    // This maps the segment's two track indices to yPositions slots. -1 marks the
                    // fixed point, whose y comes from mTrackY.
                    if ( index < mFixedIndex ) {
                        i0 = index;
                        i1 = ((index+1) < mFixedIndex) ? (index+1) : -1;
                    } else if ( index == mFixedIndex  ) {
                        i0 = -1;
                        i1 = index;
                    } else {
                        i0 = index-1;
                        i1 = index;
                    }
                    y0 = (i0 >= 0) ? yPositions[i0] : mTrackY[mFixedIndex];
                    y1 = (i1 >= 0) ? yPositions[i1] : mTrackY[mFixedIndex];
                }
                // A -1 row keeps i0, i1, y0 and y1 from the previous row.
                assert( i0 >= 0 || i1 >= 0 );
                double f = mCostFactors[k][1];
                double y = y0*(1.0 - f) + y1*f; // Actual linear interpolation of y-coordinate

                assert( mCostFactors[k][2] > mCostFactors[k][3] );  // yFloor (index 2) > yCeiling (index 3)
                // y grows downward (floor > ceiling). dyA > 0 means below the floor and dyB > 0
                // means above the ceiling, and at most one can hold.
                double dyA = y - mCostFactors[k][2];
                double dyB = mCostFactors[k][3] - y;

                if ( dyA > 0.0 )
                {
                    double w = kBoundaryWeight;
                    cost += w*dyA*dyA;
                    if ( i0 >= 0 ) dCost[i0] += 2.0*w*dyA*(1.0 - f);
                    if ( i1 >= 0 ) dCost[i1] += 2.0*w*dyA*f;
                }
                else if ( dyB > 0.0 )
                {
                    double w = kBoundaryWeight;
                    cost += w*dyB*dyB;
                    if ( i0 >= 0 ) dCost[i0] -= 2.0*w*dyB*(1.0 - f);
                    if ( i1 >= 0 ) dCost[i1] -= 2.0*w*dyB*f;
                }
            }
        }

        // Calculate costs related to slope: successive track segments are expected to alternate
        // between rising and falling, with a slope magnitude between kMinSlope and kMaxSlope.

        // Slope costs for the segments left of the fixed point.
        boolean slopeUp = true; // Whether the current segment is expected to rise (+m) or fall (-m)
        // The walk goes leftward from the fixed point. The first segment's own direction sets the
        // expectation, then directions alternate.
        for ( int k = mFixedIndex - 1; k >= 0; --k )
        {
            boolean atEnd = (k == mFixedIndex - 1);
            double yL = yPositions[k];
            double yR = atEnd ? mTrackY[mFixedIndex] : yPositions[k+1];
            double slope = (yR - yL)/mDeltaX;
            if ( atEnd )
                slopeUp = (slope >= 0.0);
            double minSlope = slopeUp ? kMinSlope : -kMaxSlope;
            double maxSlope = slopeUp ? kMaxSlope : -kMinSlope;
            // ds is how far the slope lies outside the preferred band, and 0 inside it. For
            // example, a rising band [0.25, 2] gives ds=1 for slope 3 and ds=-0.15 for slope 0.1.
            double ds = Math.max( 0.0, slope - maxSlope ) + Math.min( 0.0, slope - minSlope );
            if ( ds != 0.0 ) {
                cost += kSlopeWeight*(ds*ds);
                // The fixed point has no gradient slot, so the segment at the fixed end updates
                // only its free end.
                double dds = 2.0*ds/mDeltaX;    // Factored contribution of derivative d(cost)/d(y)
                dCost[k] -= dds;
                if ( !atEnd )
                    dCost[k+1] += dds;
            }
            slopeUp = !slopeUp;
        }

        // Slope costs for the segments right of the fixed point.
        for ( int k = mFixedIndex; k < mTrackY.length - 1; ++k )
        {
            boolean atEnd = (k == mFixedIndex);
            double yL = atEnd ? mTrackY[mFixedIndex] : yPositions[k-1];
            double yR = yPositions[k];
            double slope = (yR - yL)/mDeltaX;
            // The first right segment is expected to turn opposite to the segment just left of the
            // fixed point, so the alternation continues across it. With no left segment, it takes
            // its own direction.
            if ( atEnd ) {
                if ( mFixedIndex == 0 )
                    slopeUp =( slope >= 0.0 );
                else
                    slopeUp = (mTrackY[mFixedIndex] - yPositions[mFixedIndex-1]) < 0.0;
            }
            double minSlope = slopeUp ? kMinSlope : -kMaxSlope;
            double maxSlope = slopeUp ? kMaxSlope : -kMinSlope;
            double ds = Math.max( 0.0, slope - maxSlope ) + Math.min( 0.0, slope - minSlope );
            if ( ds != 0.0 ) {
                cost += kSlopeWeight*(ds*ds);
                double dds = 2.0*ds/mDeltaX;    // Factored contribution of derivative d(cost)/d(y)
                if ( !atEnd )
                    dCost[k-1] -= dds;
                dCost[k] += dds;
            }
            slopeUp = !slopeUp;
        }

        return cost;
    }


    //--------------------------------
    // Member variables.
    //--------------------------------

    private int mMinX;
    private int mDeltaX;
    private int[] mTrackY;
    private int mFixedIndex;    // Index of the track point fixed at yStart.
    private double mQuality;
    private double[][] mCostFactors;

    //--------------------------------
    // Constants.
    //--------------------------------

    private static final double kBoundaryWeight = 1.0;
    private static final double kMinSlope = 0.25;   // Smallest preferred absolute slope
    private static final double kMaxSlope = 2.0;    // Largest preferred absolute slope
    private static final double kSlopeWeight = 1.0;

    private static final int kMaxIterations = 10;
    private static final double kTolerance = 0.0; // Run to the end
    /**
     * A tolerance of 0 runs up to 10 iterations, stopping early only when the cost stops falling.
     */
    private static Minimizer kMinimizer = new Minimizer( kMaxIterations, kTolerance );
}
