package ru.elnobex.elnobex;

/**
 * The filter QtyActivityPart uses; same rule as DecimalDigitsInputFilter.
 */
public class DecimalDigitsInputFilter2 extends DecimalDigitsInputFilter {

    public DecimalDigitsInputFilter2(int digitsBeforeZero, int digitsAfterZero) {
        super(digitsBeforeZero, digitsAfterZero);
    }
}
