/*
 * Keeps an integer score and mirrors it into the inherited text buffer as a fixed six-digit,
 * zero-padded number near the top-right of the screen; every change to the value rewrites the
 * digits.
 */
package CydaRix;

/**
 * A ChunkyText that has a score
 */
public class Score extends ChunkyText {
    public Score() {
	super(kScreenLayer, Env.screenWidth() - kMargin - 42, 12, new StringBuffer());
	mMessage.setLength(kNumberOfDigits);
	for (int k = 0; k < kNumberOfDigits; ++k) {
	    mMessage.setCharAt(k, '0');
	}
    }

    public int getValue() {
	return mValue;
    }

    public void setValue(int val) {
	mValue = val;
	valueChanged();
    }

    public void add(int val) {
	mValue += val;
	valueChanged();
    }

    public void reset() {
	mValue = 0;
	valueChanged();
    }

    private void valueChanged() {
	int val = mValue;
	// Digits are filled right to left, so 123 becomes 000123, and a value above six digits keeps
	// only its low six, so 1234567 shows 234567.
	for (int k = kNumberOfDigits - 1; k >= 0; --k) {
	    mMessage.setCharAt(k, (char)('0' + (val % 10)));
	    val /= 10;
	}
    }

    private int mValue = 0;
    private static final int kScreenLayer = 60;
    private static final int kMargin = 4;
    private static final int kNumberOfDigits = 6;
}
