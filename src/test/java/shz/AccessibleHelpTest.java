/*
 * Tests the reflection helper AccessibleHelp against small nested fixture types and a fixture
 * package. The areas covered are field and method lookup across a class and its superclass,
 * overload choice, building objects from an argument list, method-handle invocation, package
 * scanning, loading compiled classes from a folder, field access by annotation, cast compatibility
 * and resolving generic type arguments. Base and Sub supply inherited, overridden and overloaded
 * members. Animal and Cat check that inherited constructors are not used. The Pair and Conv chains
 * supply type variables that are renamed from level to level.
 */
package shz;

import static org.junit.Assert.*;
import static shz.AccessibleHelp.*;

import java.io.File;
import java.lang.annotation.*;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import shz.fixture.Shape;

public class AccessibleHelpTest {
    /**
     * Runtime retention is required for the annotation to be readable by reflection at all.
     */
    @Retention(RetentionPolicy.RUNTIME) public @interface Tag { String value(); }

    public static class Base {
        /**
         * Counter that fail() increments, letting a test tell how many times that method body
         * actually ran.
         */
        static int count;
        @Tag("id") long id = 1;
        public String hello() { return "base"; }
        public String who(Object o) { return "O"; }
    }

    /**
     * The constructors differ in count and parameter types, so newObject can be tested on choosing
     * one whose types accept the given arguments; the who, pair and tri overloads give lookup
     * competing candidates.
     */
    public static class Sub extends Base {
        @Tag("code") private String code = "c";
        int n;
        public Sub() { }
        public Sub(int n) { this.n = n; }
        public Sub(String code) { this.code = code; }
        public Sub(int a, int b) { n = a + b; }
        public Sub(String code, int n) { this.code = code; this.n = n; }
        @Override public String hello() { return "sub"; }
        public String who(Number o) { return "N"; }
        public String who(Integer o) { return "I"; }
        public String pair(Object a, Object b) { return "OO"; }
        public String pair(Number a, Object b) { return "NO"; }
        public String pair(Object a, String b) { return "OS"; }
        public String tri(Number a, Object b, Object c) { return "NOO"; }
        public String tri(Number a, Number b, Object c) { return "NNO"; }
        public String tri(Number a, Number b, CharSequence c) { return "NNC"; }
        public String tri(Number a, Integer b, Object c) { return "NIO"; }
        public static int twice(int x) { return 2 * x; }
        public int fail() { count++; throw new IllegalStateException(); }
    }

    /**
     * Type arguments are renamed along each chain: Pair's B becomes Half's X, which Full fixes to
     * Integer; Conv's S becomes ToLong's Z, which Parse fixes to String.
     */
    static class Pair<A, B> { }
    static class Half<X> extends Pair<String, X> { }
    static class Full extends Half<Integer> { }
    interface Conv<S, T> { }
    interface ToLong<Z> extends Conv<Z, Long> { }
    static class Parse implements ToLong<String> { }

    /**
     * The package whose scan is expected to yield exactly Base, Shape, Square and Unit.
     */
    static final String PKG = "shz.fixture";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reflectsOverClassAndSuperclass() {
        Sub sub = new Sub();
        // The static count field is absent from the expected names, so fields is expected to skip
        // statics; names are sorted because their order is not asserted.
        assertEquals("[code, id, n]", fields(Sub.class).stream().map(Field::getName).sorted()
                .collect(Collectors.toList()).toString());
        // Both declarations of hello are expected, the subclass one first.
        assertEquals(Arrays.asList(Sub.class, Base.class), methods(Sub.class, m -> m.getName().equals("hello"))
                .stream().map(Method::getDeclaringClass).collect(Collectors.toList()));
        assertEquals("sub", invoke(sub, "hello"));
        try {
            // A parameter list that matches no overload must raise IllegalArgumentException rather
            // than return null.
            getMethod(Sub.class, "hello", String.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // An empty parameter array must resolve to Sub's override, not Base's hello.
        assertEquals(Sub.class, getMethod(Sub.class, "hello", new Class<?>[0]).getDeclaringClass());
        assertEquals("sub", invoke(sub, "hello", new Class<?>[0], new Object[0]));
    }

    @Test
    public void getMethodPicksMostSpecificOverload() throws Exception {
        // Each row holds the expected label, the method name, then the argument types; e.g. Long
        // with String expects pair(Number, Object) even though pair(Object, String) also accepts
        // it, and Long, Long, String expects tri(Number, Number, CharSequence).
        Object[][] cases = {{"I", "who", Integer.class}, {"N", "who", Long.class}, {"OS", "pair", Object.class, String.class},
                {"NO", "pair", Long.class, String.class}, {"NIO", "tri", Integer.class, Integer.class, String.class},
                {"NNC", "tri", Long.class, Long.class, String.class}};
        for (Object[] c : cases) {
            String name = (String) c[1];
            Class<?>[] ps = Arrays.stream(c, 2, c.length).toArray(Class<?>[]::new);
            Method m = getMethod(Sub.class, name, ps);
            // The arguments are all null, so the returned label is the only thing that identifies
            // which overload was resolved.
            assertEquals(Arrays.toString(c), c[0], m.invoke(new Sub(), new Object[ps.length]));
            // The one- and two-type varargs forms must resolve to the same Method as the array
            // form.
            if (ps.length < 3) assertEquals(m, ps.length == 1 ? getMethod(Sub.class, name, ps[0])
                    : getMethod(Sub.class, name, ps[0], ps[1]));
        }
    }

    public static class Animal {
        public Animal() { }
        public Animal(Integer legs) { }
        public Animal(String name, int legs) { }
    }

    /**
     * Cat declares only a String constructor, while Animal has no-arg, Integer and (String, int)
     * ones.
     */
    public static class Cat extends Animal {
        String kind;
        public Cat(String kind) { this.kind = kind; }
    }

    @Test
    public void newObjectUsesOnlyConstructorsOfTheClassItBuilds() {
        // None of Cat's own constructors fits these arguments, so null is expected rather than an
        // exception or an Animal constructor.
        assertNull(newObject(Cat.class));
        assertNull(newObject(Cat.class, 4));
        assertNull(newObject(Cat.class, "tom", 4));
        assertEquals("tabby", AccessibleHelp.<Cat>newObject(Cat.class, "tabby").kind);
    }

    @Test
    public void newObjectByArgumentCount() {
        assertEquals(0, AccessibleHelp.<Sub>newObject(Sub.class).n);
        assertEquals(7, AccessibleHelp.<Sub>newObject(Sub.class, 7).n);
        assertEquals("x", AccessibleHelp.<Sub>newObject(Sub.class, "x").code); // after Sub(int) rejects "x"
        Sub two = newObject(Sub.class, "x", 9); // after Sub(int, int) rejects it
        assertEquals("x9", two.code + two.n);
        // No constructor of Sub takes three arguments, so the result is null.
        assertNull(newObject(Sub.class, 1, 2, 3));
        // A primitive class yields its default value, boxed.
        assertEquals(Integer.valueOf(0), newObject(int.class));
        // Asking for Shape.Base is expected to build an instance of its subclass Shape.Square.
        assertEquals(Shape.Square.class, newObject(Shape.Base.class).getClass());
    }

    @Test
    public void invokeThroughMethodHandle() {
        Sub sub = new Sub();
        // As exercised here, the arguments are the target, the method name, an optional lookup
        // kind such as static, the return type, then parameter types and argument values; twice(4)
        // gives 8.
        assertEquals("sub", invoke(sub, "hello", String.class));
        assertEquals(Integer.valueOf(8), invoke(sub, "twice", "static", int.class, int.class, 4));
        assertEquals(Integer.valueOf(6), invoke(sub, "twice", int.class, int.class, 3));
        for (String limit : new String[]{"static", ""})
            try { // "static" finds no instance method; an unknown one is never found
                invoke(sub, limit.isEmpty() ? "nope" : "hello", limit, String.class);
                fail(limit);
            } catch (PRException expected) {
            }
        // Reset so the assertion below counts only this call.
        Base.count = 0;
        try { // the method's own exception is thrown, and the method is not run again
            invoke(sub, "fail", int.class);
            fail();
        } catch (PRException expected) {
        }
        assertEquals(1, Base.count);
    }

    /**
     * Sorted simple names make the assertions independent of scan order and package prefix.
     */
    private static String names(List<Class<?>> classes) {
        return classes.stream().map(Class::getSimpleName).sorted().collect(Collectors.toList()).toString();
    }

    @Test
    public void scansPackageForClassesAndEnums() {
        assertEquals("[Base, Shape, Square, Unit]", names(getClasses(c -> true, PKG)));
        // Shape itself is excluded, and the enum Unit counts as a child alongside Square.
        assertEquals("[Square, Unit]", names(getChildClasses(Shape.class, PKG)));
        assertEquals("[Square]", names(getChildClasses(Shape.Base.class, PKG)));
        // With 1 as the middle argument, only one class comes back.
        assertEquals(1, getChildClasses(Shape.class, 1, PKG).size());
        assertEquals("[ONE, TWO]", enumSet(Shape.Unit.class).toString());
        // A non-enum class gives an empty set, not an exception.
        assertTrue(enumSet(String.class).isEmpty());
        // enumSets on Shape yields the same constants as Unit.
        assertEquals("[ONE, TWO]", enumSets(Shape.class).toString());
    }

    @Test
    public void loadsClassFromFolderOfClassFiles() throws Exception {
        // Compiles a one-class source with the system compiler into its own folder, so the class
        // is not on the test classpath; this needs a JDK, because a plain runtime has no system
        // compiler.
        File java = new File(tmp.newFolder("gen"), "Hello.java"), out = tmp.newFolder("out");
        Files.write(java.toPath(), "package gen; public class Hello { public String greet() { return \"hi\"; } }".getBytes("UTF-8"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), java.getPath()));
        ClassLoader loader = getClassLoader(out.getPath());
        // The class's defining loader is the returned loader, which shows it came from the folder
        // and not through a parent loader.
        assertSame(loader, loader.loadClass("gen.Hello").getClassLoader());
        assertEquals("hi", invoke("gen.Hello", loader, "greet"));
    }

    @Test
    public void fieldsByAnnotation() {
        Sub sub = new Sub();
        // Without a predicate, Sub's own code field is the one found, ahead of the inherited id.
        assertEquals("c", getFieldByAnnotation(sub, Tag.class));
        assertEquals(1L, (long) getFieldByAnnotation(sub, Tag.class, t -> t.value().equals("id")));
        // id is set through the predicate first, then the no-predicate form writes code, giving
        // "z" and 9.
        setFieldByAnnotation(sub, Tag.class, t -> t.value().equals("id"), 9L);
        setFieldByAnnotation(sub, Tag.class, "z");
        assertEquals("z9", sub.code + sub.id);
    }

    @Test
    public void canCastPrimitivesAndWrappers() {
        // Entries are read two at a time as (from, to): each yes pair must cast and the no pair at
        // the same index must not; e.g. int to long, int to Object and a null source are all
        // refused.
        Class<?>[] yes = {int.class, Integer.class, Integer.class, int.class, char.class, Character.class,
                Integer.class, Number.class, Double.class, Object.class, String.class, CharSequence.class};
        Class<?>[] no = {int.class, long.class, Integer.class, Long.class, int.class, Object.class,
                Object.class, Integer.class, Number.class, int.class, null, int.class};
        for (int i = 0; i < yes.length; i += 2) {
            assertTrue(yes[i] + ">" + yes[i + 1], canCast(yes[i], yes[i + 1]));
            assertFalse(no[i] + ">" + no[i + 1], canCast(no[i], no[i + 1]));
        }
    }

    @Test
    public void parameterizedTypeThroughSubclassesAndInterfaces() {
        // B is resolved through Half's X to the Integer that Full supplies; an unknown name such
        // as Q falls back to Object.
        assertEquals(Integer.class, getParameterizedType(Full.class, Pair.class, "B"));
        assertEquals(String.class, getParameterizedType(Parse.class, Conv.class, "S"));
        assertEquals(Object.class, getParameterizedType(Full.class, Pair.class, "Q"));
        // identify must render Half with its argument String and its unresolved X as Object, in
        // exactly this form.
        assertEquals(Half.class.getName() + "-java.lang.String1-java.lang.Object1", identify(Half.class));
    }
}
