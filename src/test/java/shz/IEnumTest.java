/*
 * Checks IEnum's static lookups, using a local Color enum whose codes are lower-case first letters
 * and the Cmp enum whose codes are integers. getByCode returns the constant whose getCode equals
 * the argument, or throws PRException with code 400 for an unknown code. getByCodes drops unknown
 * and null codes and lists each match once. The last test builds a truth table for Cmp's operators
 * and checks that a null operand always gives false.
 */
package shz;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class IEnumTest {
    public enum Color implements IEnum<String, Integer> {
        RED, GREEN, BLUE;

        @Override
        public String getCode() { return name().substring(0, 1).toLowerCase(); }

        @Override
        public Integer getValue() { return ordinal(); }
    }

    @Test
    public void getByCodeAndCodes() {
        assertEquals(Color.GREEN, IEnum.getByCode(Color.class, "g"));
        assertEquals(Cmp.GT, IEnum.getByCode(Cmp.class, 3));
        // "b" comes first among the arguments, yet RED comes first in the result, so results
        // follow declaration order. "x" and null are dropped, and the second "b" is not repeated.
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), IEnum.getByCodes(Color.class, "b", "x", null, "r", "b"));
        assertEquals(Arrays.asList(Cmp.EQ, Cmp.GE), IEnum.getByCodes(Cmp.class, 4, 0));
        // The cast passes a one-element array holding null, not a null array.
        assertEquals(Collections.emptyList(), IEnum.getByCodes(Color.class, (String) null));
        try {
            IEnum.getByCode(Color.class, "y");
            fail();
        } catch (PRException e) {
            // The message names the enum's simple name and the missing code.
            assertEquals(400, e.msg().code());
            assertEquals("Color编码:y不存在", e.getMessage());
        }
        try {
            // IEnum itself is not an enum class, so it has no constants to search.
            IEnum.getByCode(IEnum.class, 1); // not an enum
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void missingCodeNamesTheEnumWhoseConstantsHaveBodies() {
        try {
            IEnum.getByCode(Cmp.class, 9);
            fail();
        } catch (PRException e) {
            assertEquals("Cmp编码:9不存在", e.getMessage());
        }
    }

    @Test
    public void cmpOperators() {
        // rows EQ LT LE GT GE; columns 1 vs 2, 2 vs 2, 3 vs 2
        String expected = "FTF TFF TTF FFT FTT";
        StringBuilder actual = new StringBuilder();
        for (Cmp op : new Cmp[]{Cmp.EQ, Cmp.LT, Cmp.LE, Cmp.GT, Cmp.GE}) {
            // Each row compares 1, 2 and 3 against 2; LE, for example, gives T T F.
            for (int a = 1; a <= 3; a++) actual.append(op.cmp(a, 2) ? 'T' : 'F');
            actual.append(' ');
            assertFalse(op.cmp(null, 2) || op.cmp("a", null) || op.cmp((String) null, null));
        }
        assertEquals(expected, actual.toString().trim());
    }
}
