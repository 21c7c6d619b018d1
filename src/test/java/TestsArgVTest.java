/*
 * Tests the TestsArgV generator by capturing what its main method prints and parsing that text
 * back into systems of equations and a list of queries. Each test passes a mode word and numbers,
 * then checks the shape of the output: how many systems and equations there are, name lengths,
 * value ranges, and how the queries relate to the equations. Captured runs swap the process-wide
 * System.out, so they are meant to run one at a time. The last test starts the class in a child
 * JVM inside a temporary folder, to check that it turns a tests.txt list into numbered files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestsArgVTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends System.out into a buffer for one call of main and restores the old stream in finally,
     * so a main that throws still leaves later output on the console; the bytes are decoded with
     * the platform charset.
     */
    private static String run(String... args) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            TestsArgV.main(args);
        } finally {
            System.setOut(stdout);
        }
        return bytes.toString();
    }

    /**
     * A printed test: each equation as "name=value", and each query written the same way.
     */
    private static class Printed {
        final List<List<String>> systems = new ArrayList<>();
        final List<String> queries = new ArrayList<>();

        /**
         * Reads a system count, then for each system an equation count and that many tokens, then
         * a query count and that many token pairs; for example, "1 2 a=1 b=2 1 a 1" gives systems
         * [[a=1, b=2]] and queries [a=1]. Each query pair is joined with "=" so it can be compared
         * with equations as plain strings.
         */
        Printed(String... args) {
            Scanner in = new Scanner(run(args));
            for (int s = in.nextInt(); s > 0; s--) {
                List<String> system = new ArrayList<>();
                for (int e = in.nextInt(); e > 0; e--) {
                    system.add(in.next());
                }
                systems.add(system);
            }
            for (int q = in.nextInt(); q > 0; q--) {
                queries.add(in.next() + "=" + in.next());
            }
            // Fails if tokens remain after the declared counts are used up.
            assertFalse(in.hasNext());
        }

        /**
         * Keeps system order and duplicates, so callers can count or compare every printed
         * equation.
         */
        List<String> equations() {
            List<String> equations = new ArrayList<>();
            systems.forEach(equations::addAll);
            return equations;
        }
    }

    /**
     * Throws if the text has no '=', because substring would get an end index of -1.
     */
    private static String name(String equation) {
        return equation.substring(0, equation.indexOf('='));
    }

    private static List<String> names(List<String> equations) {
        List<String> names = new ArrayList<>();
        for (String equation : equations) {
            names.add(name(equation));
        }
        return names;
    }

    /**
     * The equation string is the assertion message; the value must be a decimal int from 1 to maxV
     * inclusive, or parseInt throws.
     */
    private static void assertEquation(String equation, int letters, int maxV) {
        assertEquals(equation, letters, name(equation).length());
        int value = Integer.parseInt(equation.substring(equation.indexOf('=') + 1));
        assertTrue(equation, value >= 1 && value <= maxV);
    }

    /**
     * Sorts a copy so the caller's order is kept, which gives order-free comparisons that still
     * count duplicates.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void samplePrintsItsFixedTestsAndNothingForAnUnknownSeed() {
        Printed one = new Printed("sample", "1", "1000000000");
        assertEquals(List.of(List.of("a=1", "b=2"), List.of("b=1", "a=2")), one.systems);
        assertEquals(List.of("a=1", "b=1"), one.queries);

        assertEquals(List.of("a=1000000000"), new Printed("sample", "23", "1000000000").queries);
        // An empty result can't go through Printed, whose first nextInt would throw.
        assertEquals("", run("sample", "4", "1000000000"));
    }

    @Test
    public void oneByOneRepeatsTheNamesAndQueriesAnEquation() {
        // Expects 3 systems of 4 equations with 3-letter names and values from 1 to 5.
        Printed test = new Printed("one_by_one", "3", "4", "3", "1", "5");
        assertEquals(3, test.systems.size());
        for (List<String> system : test.systems) {
            assertEquals(4, system.size());
            assertEquals(names(test.systems.get(0)), names(system));
            system.forEach(equation -> assertEquation(equation, 3, 5));
        }
        assertEquals(4, test.queries.size());
        assertTrue(test.equations().containsAll(test.queries));
    }

    @Test
    public void oneByOneEqualRepeatsTheWholeSystem() {
        Printed test = new Printed("one_by_one_eq", "3", "4", "3", "2", "1000000000");
        for (List<String> system : test.systems) {
            assertEquals(test.systems.get(0), system);
        }
        // Sorting both sides means the queries must be exactly the first system's equations, in
        // any order.
        assertEquals(sorted(test.systems.get(0)), sorted(test.queries));
    }

    @Test
    public void badOneByOneSwapsTheFirstTwoNamesOfOneSystem() {
        Printed test = new Printed("bad_one_by_one", "3", "4", "3", "3", "1000000000");
        List<String> first = names(test.systems.get(0)).subList(0, 2);
        List<String> swapped = List.of(first.get(1), first.get(0));
        int inFirstOrder = 0, inSwappedOrder = 0;
        for (List<String> system : test.systems) {
            List<String> head = names(system).subList(0, 2);
            inFirstOrder += head.equals(first) ? 1 : 0;
            inSwappedOrder += head.equals(swapped) ? 1 : 0;
        }
        // Each system must begin with the first system's two names in either order. A minimum of 1
        // means one order appears once and the other twice, and the first system always counts
        // toward the first order.
        assertEquals(3, inFirstOrder + inSwappedOrder);
        assertEquals(1, Math.min(inFirstOrder, inSwappedOrder));
    }

    @Test
    public void allDifferentUsesEveryNameOnceAndQueriesAll() {
        Printed test = new Printed("all_different", "3", "4", "3", "4", "1000000000");
        List<String> equations = test.equations();
        // Three systems of four equations give 12 equations, so 12 distinct names means no name
        // repeats anywhere.
        assertEquals(12, new HashSet<>(names(equations)).size());
        assertEquals(sorted(equations), sorted(test.queries));
    }

    @Test
    public void badAllDifferentStartsTwoSystemsWithOppositeOrders() {
        Printed test = new Printed("bad_all_different", "3", "4", "3", "5", "1000000000");
        boolean found = false;
        // Pairs include a system with itself, which matches only when its first two names are
        // equal.
        for (List<String> a : test.systems) {
            for (List<String> b : test.systems) {
                List<String> head = names(b).subList(0, 2);
                found |= names(a).subList(0, 2).equals(List.of(head.get(1), head.get(0)));
            }
        }
        assertTrue(found);
    }

    @Test
    public void randomKeepsTheAskedNamesValuesAndQueries() {
        // In these runs, index 1 is the system count, 2 the equations per system, 3 a limit on
        // distinct names, 4 the name length and 5 the maximum value; later arguments are not
        // checked.
        String[][] runs = {
                {"random", "3", "4", "5", "2", "100", "1", "1000000000"},
                {"bad_random", "4", "5", "3", "1", "1000", "7", "1000000000"},
        };
        for (String[] args : runs) {
            Printed test = new Printed(args);
            assertEquals(Integer.parseInt(args[1]), test.systems.size());
            for (List<String> system : test.systems) {
                assertEquals(Integer.parseInt(args[2]), system.size());
                system.forEach(equation -> assertEquation(equation, Integer.parseInt(args[4]), Integer.parseInt(args[5])));
            }
            List<String> equations = test.equations();
            // Uses at most rather than equals, since the random draws need not use every name.
            assertTrue(new HashSet<>(names(equations)).size() <= Integer.parseInt(args[3]));
            assertTrue(names(equations).containsAll(names(test.queries)));
        }
    }

    @Test
    public void tlPutsEachAnswerAfterItsDecoys() {
        for (int equations : new int[] {4, 3}) {
            Printed test = new Printed("tl", "3", String.valueOf(equations), "5", "1", "1000000000");
            assertEquals(3, test.systems.size());
            for (String query : test.queries) {
                // For each query, answer is the last system holding that exact equation, and
                // lastDecoy is the last holding the same name with other text. Both in one system
                // gives equal indexes and fails the check.
                int answer = -1, lastDecoy = -1;
                for (int i = 0; i < test.systems.size(); i++) {
                    for (String equation : test.systems.get(i)) {
                        if (equation.equals(query)) {
                            answer = i;
                        } else if (name(equation).equals(name(query))) {
                            lastDecoy = i;
                        }
                    }
                }
                assertTrue(query, answer > lastDecoy);
            }
            test.systems.forEach(system -> assertEquals(equations, system.size()));
        }

        // A single system must have 3 distinct names, and its equations must all be queried.
        Printed one = new Printed("tl", "1", "3", "2", "1", "1000000000");
        assertEquals(1, one.systems.size());
        assertEquals(3, new HashSet<>(names(one.systems.get(0))).size());
        assertEquals(sorted(one.systems.get(0)), sorted(one.queries));
    }

    @Test
    public void batchWritesANumberedFileForEachLineBeforeTheBlankOne() throws Exception {
        String[] first = {"one_by_one", "2", "2", "2", "1", "100"};
        String[] second = {"sample", "1", "1000000000"};
        File dir = folder.getRoot();
        // Two lines come before the blank one and a third line comes after it, which should
        // produce no file.
        Files.writeString(new File(dir, "tests.txt").toPath(), "TestsArgV " + String.join(" ", first) + "\n"
                + "TestsArgV " + String.join(" ", second) + "\n\nTestsArgV tl 1 3 2 1 1000000000\n");

        // Runs the compiled classes with no arguments and the temporary folder as working
        // directory. target/classes is resolved against the test's own working directory, and the
        // child's stderr is dropped.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", new File("target/classes").getAbsolutePath(), "TestsArgV")
                .directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the child exits; any nonzero exit code fails the test.
        assertEquals(0, process.waitFor());

        // Each file must match the in-process output for the same arguments, with names as two
        // zero-padded digits.
        assertEquals(run(first), Files.readString(new File(dir, "01").toPath()));
        assertEquals(run(second), Files.readString(new File(dir, "02").toPath()));
        assertFalse(new File(dir, "03").exists());
    }
}
