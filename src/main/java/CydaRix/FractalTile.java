package CydaRix;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;

/**
 * Class that generates tileable fractal tiles.
 */
public class FractalTile {

    public static final int kTileSize = 64;             // The size in pixels of the tile (width and height).

    protected static final int kFractalDepth = 80;      // How many cuts to make into the base fractal.
    protected static final float kFractalEvolveRate = 0.1f; // Chance per frame of evolving each fractal.
    protected static final float kFractalDriftSpeed = 0.5f; // The speed at which the fractal drifts over the tile.
    protected static final float kFractalDriftTwist = 0.005f;// The rate at which the drift direction rotates.
    /**
     * At 0.5 per frame against a 32 entry map, the colours complete a cycle every 64 frames.
     */
    protected static final float kColourAdvance = 0.5f; // The speed that the fire animates along its colour map.
                                                        // Higher values produce more frantic animation.
    protected static final int[][] kColours = {         // Colour RGB sequence that make up the theme.
        {250, 250, 0}, 
        {160, 250, 0}, 
        {100, 255, 0}, 
        {160, 250, 0} 
    };
    /**
     * With 4 base colours the map holds 4 * 8 = 32 entries.
     */
    protected static final int kShadesPerColour = 8;    // How many interpolated colours to produce between base
                                                        // colours for a smoother gradient.

    protected BufferedImage mTileImage = null;          // The generated tile image.
    protected int[] mColourMap;                         // A linear array map of colours that the fractal 
                                                        // values map to. Includes interpolated shades.
    protected float mColourBase;                        // The colour map index to start at.
    protected Fractal mFractalA;                        // The base fractal to draw.
    protected Fractal mFractalB;                        // The second fractal to draw.
    protected float mOffsetX;                           // The relative X positional offset between the two 
                                                        // fractals.
    protected float mOffsetY;                           // The relative Y positional offset between fractals.
    protected float mDriftAngle;                        // Cross-fractal direction offset angle driver.
    protected float mScrollOffsetX;                     // The scrolling texture location for pixel scrolling.
    protected float mScrollOffsetY;                     // The same except in the Y direction.
    protected float mScrollSpeedX;                      // Allows tile scroll to be defined outside.
    protected float mScrollSpeedY;                      // Same but Y direction.

    /**
     * Create the tile.
     */
    public FractalTile() {

        // Create image.
        mTileImage = new BufferedImage(kTileSize, kTileSize, BufferedImage.TYPE_INT_RGB);

        // Create full colour map of length "kColours.length * kShadesPerColour".
        // Group every number "kShadesPerColour" colours with a "kShadesPerColour" 
        // number of interpolations towards the next colour.
        mColourMap = new int[kColours.length * kShadesPerColour];
        for (int c1 = 0; c1 < kColours.length; ++c1) {

            // The last base colour blends back into the first, so the map cycles without a jump at
            // its end.
            int c2 = (c1 + 1) % kColours.length;    // For interpolation.
            for (int shade = 0; shade < kShadesPerColour; ++shade) {

                // Interpolate colours from original.
                float h = shade / (float)kShadesPerColour;
                // For example c1 = 0, shade 4: h = 0.5 gives red (250 + 160) / 2 = 205, green 250,
                // blue 0.
                int rVal = (int)Math.floor((1.0 - h) * kColours[c1][0] + h * kColours[c2][0]);
                int gVal = (int)Math.floor((1.0 - h) * kColours[c1][1] + h * kColours[c2][1]);
                int bVal = (int)Math.floor((1.0 - h) * kColours[c1][2] + h * kColours[c2][2]);

                // Create and store the entry.
                mColourMap[c1 * kShadesPerColour + shade] = (rVal << 16) + (gVal << 8) + bVal;
            }
        }

        // No scrolling initially.
        mScrollSpeedX = 0.0f;
        mScrollSpeedY = 0.0f;
    }

    /**
     * Generate the procedural texture image.
     */
    public void generateImage() {

        // Don't recreate tiles once created.
        if (mFractalA != null) {
            return;
        }
        
        // Create the base fractals.
        mFractalA = new Fractal(kTileSize, kFractalDepth);
        mFractalB = new Fractal(kTileSize, kFractalDepth);
        mOffsetX = 0.0f;
        mOffsetY = 0.0f;
        mDriftAngle = 0.0f;

        // Random starting point in the colour map.
        mColourBase = Env.randomFloat(0, mColourMap.length);
        mScrollOffsetY = 0.0f;
        mScrollOffsetX = 0.0f;

        // Initial draw of the fractal.
        drawTile();
    }

    /**
     * Return the image used for fill tiles.
     */
    public BufferedImage getImage() {
        return mTileImage;
    }

    /**
     * Sets the current scroll speed of the fractal.
     */
    public void setScrollSpeed(float speedX, float speedY) {
        mScrollSpeedX = speedX;
        mScrollSpeedY = speedY;
    }

    /**
     * Process the next frame of the fractal.
     *
     * @return         Always true.
     */
    public boolean advance() {

        // Everytime we advance, move the folding point around.
        mDriftAngle += kFractalDriftTwist;
        float driftX = kFractalDriftSpeed * (float)Math.cos(mDriftAngle);
        float driftY = kFractalDriftSpeed * (float)Math.sin(mDriftAngle);
        // The offsets are folded into the tile range because drawTile uses them to index fractal
        // rows and columns.
        mOffsetX = Env.fold(mOffsetX + driftX, kTileSize);
        mOffsetY = Env.fold(mOffsetY + driftY, kTileSize);

        // Occasionally replace one cut in each fractal, so the
        // pattern slowly evolves.
        int evoRate = Env.randomFloat() < kFractalEvolveRate ? 1 : 0;
        mFractalA.evolve(evoRate);
        evoRate = Env.randomFloat() < kFractalEvolveRate ? 1 : 0;
        mFractalB.evolve(evoRate);

        // Animate the fire along the colour map.
        mColourBase += kColourAdvance;
        // mColourBase can equal the map length exactly, and rounding can give 32; the modulo in
        // drawTile keeps the index in range.
        if (mColourBase > mColourMap.length) {
            mColourBase -= mColourMap.length;
        }

        // Advance texture location.
        mScrollOffsetX += mScrollSpeedX;
        mScrollOffsetY += mScrollSpeedY;

        // Draw the tile.
        drawTile();
        return true;
    }

    /**
     * Draw the fire tile.
     */
    protected void drawTile() {

        // Grab a raw direct link to the image's integer buffer.
        WritableRaster raster = mTileImage.getRaster();
        // Writing straight into the backing array updates the image without per-pixel setRGB
        // calls.
        int[] pixels = ((DataBufferInt)raster.getDataBuffer()).getData();

        // Draw the fragments.
        int pixInd = 0;                             // Pixel index.
        int base = Math.round(mColourBase);         // Integral colour map index to start at.

        for (int j = 0; j < kTileSize; ++j) {

            // Calculate where in the two fractal textures to start at,
            // and wrap them into place since we're tiling the texture.
            int jA = Env.fold(j + Math.round(mScrollOffsetY + mOffsetY), kTileSize);
            int jB = Env.fold(j + Math.round(mScrollOffsetY - mOffsetY), kTileSize);
            int iA = Env.fold(Math.round(mScrollOffsetX + mOffsetX), kTileSize);
            int iB = Env.fold(Math.round(mScrollOffsetX - mOffsetX), kTileSize);

            // Get the fractal data lines to use.
            int[] lineA = mFractalA.mData[jA];
            int[] lineB = mFractalB.mData[jB];

            // For each pixel in the line.
            for (int i = 0; i < kTileSize; ++i) {

                // Calculate the colour for this pixel using the combination
                // of both fractals and the colour map, offset by where the
                // fire animation currently starts.
                int value = lineA[iA] + lineB[iB];
                // Fractal values are counts of overlapping cuts and never negative, so the sum
                // plus base stays non-negative and the modulo gives a valid map index.
                int colour = (base + value) % mColourMap.length;

                // Draw it.
                pixels[pixInd++] = mColourMap[colour];

                // Move to next fractal entry, wrapping when needed.
                if (++iA == kTileSize) {
                    iA = 0;
                }
                if (++iB == kTileSize) {
                    iB = 0;
                }
            }
        }
    }

    /**
     * Embedded inner class to represent the array of fractal data values.
     */
    protected class Fractal {

        public int[][] mData;                   // The square array of fractal values themselves.
        protected int mSize;                    // The length and breadth in array elements of the fractal.
        protected int mNumCuts;                 // The number of cuts on this fractal.
        protected Cut[] mCuts;                  // The array of persistent cuts.
        protected int mCurrentCut;              // The index of the current cut to evolve.
        protected float[] mSinTable;            // Sine look-up table for cutting.

        /**
         * Embedded inner class to represent a cut used 
         * to make the fractal.
         */
        protected class Cut {

            protected int mFractalSize;         // The length of one side of the fractal, in values.
            protected float[] mSinTable;        // For making the wiggly cut.
            protected boolean mOrientation;     // Which orientation the cut is made in.
            protected int mCutStart;            // The position of the start of the cut.
            protected int mCutWidth;            // The width of the cut.
            protected int mWaveOffset;          // Where to start the cut along the fractal.
            protected int mWaveAmp;             // Amplitude of the wave on the table.
            protected int mRiftSize;            // How much to offset array values by when making cut, positive/negative.
                                                // Allows the cut to be reversed for evolution.

            /**
             * Creates a persistent cut.
             *
             * @param  fractalSize The length of the side of the fractal values array in values.
             * @param  sinTable    Sine look-up table for the cut.
             */
            public Cut(int fractalSize, float[] sinTable) {
                
                // Setup cut.
                mFractalSize = fractalSize;
                mSinTable = sinTable;
                newValues();
            }

            /**
             * Pick new settings for this cut.
             */
            public void newValues() {
                
                // For a 64 tile minWidth is 6, so cut widths start at 6 and stay short of the full
                // side; the wave amplitude starts at 6 and grows by up to half the side.
                int minWidth = mFractalSize / 10;
                mOrientation = Env.randomBoolean();
                mCutStart = Env.randomInt(mFractalSize);
                mCutWidth = minWidth + Env.randomInt(mFractalSize - 2 * minWidth);
                mWaveOffset = Env.randomInt(mFractalSize);
                mWaveAmp = minWidth + Env.randomInt(mFractalSize / 2);
                // Reset to +1 so every fresh cut adds, which keeps the data equal to cut counts.
                mRiftSize = 1;
            }

            /**
             * Flips the direction this cut makes in the fractal.
             * Use this to undo the cut.
             */
            public void reverse() {
                // Flipping the sign and executing again with the same settings subtracts exactly
                // what the cut added.
                mRiftSize *= -1;
            }

            /**
             * Makes the cut into the fractal values array.
             *
             * @param  fractal The array of fractal values to make the cut to.
             */
            public void execute(int[][] fractal) {

                // The start column follows one full sine period down the rows, so the first and
                // last rows line up and the cut tiles vertically.
                for (int j = 0; j < mFractalSize; ++j) {
                    int row = Env.fold(mWaveOffset + j, mFractalSize);
                    int col = Env.fold(mCutStart + Math.round(mWaveAmp * mSinTable[j]), mFractalSize);
                    for (int i = 0; i < mCutWidth; ++i) {

                        // Watch orientation.
                        if (mOrientation) {
                            fractal[row][col] += mRiftSize;
                        } else {
                            fractal[col][row] += mRiftSize;
                        }

                        // Loop output to start when off side of texture.
                        if (++col == mFractalSize) {
                            col = 0;
                        }
                    }
                }
            }
        }

        /**
         * Creates a new fractal.
         *
         * @param  size    The length of one side of the fractal.
         * @param  numCuts The number of cuts to make to the fractal.
         */
        public Fractal(int size, int numCuts) {

            // Create array and zerofy values.
            mSize = size;
            mData = new int[mSize][mSize];
            for (int j = 0; j < mSize; ++j) {
                for (int i = 0; i < mSize; ++i) {
                    mData[j][i] = 0;
                }
            }

            // Prepare a cuts sine table to speed up texture creation.
            mSinTable = new float[mSize];
            for (int i = 0; i < mSize; ++i) {
                // One full period over mSize entries makes the wave end where it began.
                float theta = 2.0f * (float)Math.PI * i / mSize;
                mSinTable[i] = (float)Math.sin(theta);
            }

            // Create a new array of persistent cuts to add to the 
            // fractal. These will evolve with future calls.
            mNumCuts = numCuts;
            mCuts = new Cut[mNumCuts];
            // Each cut adds 1 over its band once, so every cell holds between 0 and numCuts.
            for (int i = 0; i < mNumCuts; ++i) {
                mCuts[i] = new Cut(mSize, mSinTable);
                mCuts[i].execute(mData);
            }
            mCurrentCut = 0;
        }

        /**
         * Performs an evolution of the fractal texture.
         * This undoes the current cut in the sequence
         * and replaces it with a new one.
         *
         * @param  numNewCuts How many new cuts to make.
         */
        public void evolve(int numNewCuts) {
            for (int i = 0; i < numNewCuts; ++i) {
                // Order matters: the reverse must execute with the old settings before newValues,
                // or the subtraction would hit a region that was never added.
                Cut cut = mCuts[mCurrentCut];
                cut.reverse();                  // Undo previous cut.
                cut.execute(mData);
                cut.newValues();                // Pick new settings for this cut in the sequence.
                cut.execute(mData);             // Make the replacement.
                // Cuts are replaced round-robin, so the oldest one is always the next to change.
                mCurrentCut = (mCurrentCut + 1) % mNumCuts;
            }
        }
    }
}
