/*
 * Checks InterfaceProxy.getProxy, which implements an interface by passing each call to one
 * function that receives the called Method and its arguments. Calc covers an int return, an Object
 * return and void. The test records every call and checks that Object's own methods answer without
 * reaching the function. wrongResultsFail checks that a result which cannot become the declared
 * int raises PRException, and that a non-interface type is refused.
 */
package shz;

import static org.junit.Assert.*;

import java.util.*;
import java.util.function.Supplier;

import org.junit.Test;

import shz.msg.ServerFailure;

public class InterfaceProxyTest {
    public interface Calc {
        int add(int a, int b);

        String name();

        void run(String s);
    }

    @Test
    public void callsReachTheFunction() {
        List<String> calls = new ArrayList<>();
        Calc calc = InterfaceProxy.getProxy(Calc.class, p -> {
            calls.add(p.getMethod().getName() + Arrays.toString(p.getArgs()));
            // Dispatches on the method name. name() has no arguments, so getArgs() is null and the
            // result is null. run gets "ignored", which void discards.
            return p.getMethod().getName().equals("add") ? (Integer) p.getArgs()[0] + (Integer) p.getArgs()[1]
                    : p.getArgs() == null ? null : "ignored";
        });
        assertEquals(5, calc.add(2, 3));
        assertNull(calc.name());
        calc.run("go");
        // Object's methods answer without the function
        assertEquals("0 true false", calc.hashCode() + calc.toString() + " " + calc.equals(calc) + " " + calc.equals(""));
        // name() is recorded as "namenull" because Arrays.toString(null) gives "null". No Object
        // methods appear in the list.
        assertEquals("[add[2, 3], namenull, run[go]]", calls.toString());
        @SuppressWarnings("unchecked") // a boxed result for an erased generic return type
        Supplier<Integer> s = InterfaceProxy.getProxy(Supplier.class, p -> 42);
        // Generic returns erase to Object, so a boxed Integer passes through unconverted.
        assertEquals(Integer.valueOf(42), s.get());
    }

    @Test
    public void wrongResultsFail() {
        // None of these becomes an int: null cannot become a primitive, and neither a String nor
        // the long 5L is converted.
        for (Object bad : new Object[]{null, "5", 5L})
            try {
                InterfaceProxy.getProxy(Calc.class, p -> bad).add(1, 2);
                fail(String.valueOf(bad));
            } catch (PRException e) {
                assertSame(ServerFailure.NoSuchMethodException, e.msg());
            }
        try {
            // Object is a class, not an interface.
            InterfaceProxy.getProxy(Object.class, p -> null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
