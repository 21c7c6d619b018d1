/*
 * Builds test inputs for a task made of records of variable=value lines plus a list of
 * variable/value queries, and writes each test to standard output or to a numbered file. Each
 * generator (`sample`, `random`, `oneByOne`, `oneByOneEqual`, `badOneByOne`, `allDifferent`,
 * `badAllDifferent`, `tl`) reseeds the shared `rnd`, fills an `Equation[][]` of records and an
 * `Equation[]` of queries, and hands both to `writeTest`. `gen(String[], int)` parses one command
 * and dispatches to a generator. `gen()` runs every line of `tests.txt` as a command, numbering
 * the output files from 1.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Scanner;

public class TestsArgV {
    /**
     * Upper bound for random values in the generators other than `random`, which draw
     * `nextInt(MAXV) + 1` and so stay in 1..MAXV. `gen` overwrites it from the command's last
     * token before dispatching, and `nextInt` throws if it is not positive.
     */
    public static int MAXV = (int) (1e9);

    public static void main(String[] args) {

        // With arguments, one test is written to standard output (`tests` becomes -1); without
        // them, every command in `tests.txt` is run.
        if (args.length > 0) {
            new TestsArgV().gen(args, -1);
        } else {
            new TestsArgV().gen();
        }

    }

    /**
     * -1 selects standard output in `writeTest`; any other value names the output file as two
     * digits, so 3 writes to "03".
     */
    int tests;
    /**
     * Reseeded from the seed argument at the start of each generator, so a given command always
     * produces the same test, including the query shuffle in `writeTest`.
     */
    Random rnd;

    /**
     * Mutable pair that is often shared: the same instance may sit in several records and in the
     * query list, so changing `value` through one reference changes every place it appears.
     */
    public class Equation {
        String variable;

        int value;

        public Equation(String variable, int value) {
            this.variable = variable;
            this.value = value;
        }
    }

    /**
     * Output is the record count; then for each record its length and one "name=value" line per
     * equation; then the query count and one "name value" line per query. The writer is closed at
     * the end, and a failure to open the output file is only printed.
     */
    public void writeTest(Equation[][] equations, Equation[] queries) {
        try {

            PrintWriter out = tests == -1 ? new PrintWriter(System.out) : new PrintWriter(String.format("%02d", tests));

            HashSet<String> usedVariables = new HashSet<>();

            out.println(equations.length);

            for (Equation[] equationSystem : equations) {
                out.println(equationSystem.length);
                for (Equation equation : equationSystem) {
                    usedVariables.add(equation.variable);
                    out.println(equation.variable + "=" + equation.value);
                }
            }

            // Only queries whose variable occurs somewhere in the records are written, so
            // generators may pass extra or overwritten queries and have them dropped here.
            ArrayList<Equation> queriesFilt = new ArrayList<>();

            for (Equation e : queries) {
                if (usedVariables.contains(e.variable))
                    queriesFilt.add(e);
            }

            // Shuffling with the seeded `rnd` keeps the query order random but repeatable for the
            // same seed.
            Collections.shuffle(queriesFilt, rnd);

            out.println(queriesFilt.size());
            for (Equation query : queriesFilt) {
                out.println(query.variable + " " + query.value);
            }

            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hand-written tests chosen by seed: 1, 2 and 3 each build their own records, while 22 and 23
     * share one single-record test. Any other seed writes nothing.
     */
    public void sample(int seed) {

        rnd = new Random(seed);

        if (seed == 1) {

            Equation[][] equations = new Equation[][]{
                    {new Equation("a", 1), new Equation("b", 2)},
                    {new Equation("b", 1), new Equation("a", 2)},
            };

            Equation[] queries = new Equation[]{
                    new Equation("a", 1),
                    new Equation("b", 1),
            };

            writeTest(equations, queries);
        }

        if (seed == 2) {

            Equation[][] equations = new Equation[][]{
                    {new Equation("start", 1), new Equation("counter", 1111), new Equation("counter", 10), new Equation("counter", 3333), new Equation("finish", 1)},
                    {new Equation("start", 2), new Equation("counter", 20), new Equation("counter", 10), new Equation("finish", 2)},
                    {new Equation("start", 3), new Equation("qwerty", 787788), new Equation("finish", 3)},
            };


            Equation[] queries = new Equation[]{
                    new Equation("finish", 1),
                    new Equation("start", 1),
                    new Equation("qwerty", 787788),
                    new Equation("counter", 10)
            };

            writeTest(equations, queries);
        }

        if (seed == 3) {

            Equation[][] equations = new Equation[][]{
                    {new Equation("cabababa", 1), new Equation("abacaba", 1), new Equation("babcbab", 2)},
                    {new Equation("babcbab", 1), new Equation("cabababa", 2), new Equation("abacaba", 2)},
                    {new Equation("babcbab", 42), new Equation("abacaba", 42), new Equation("cabababa", 42)},
            };


            Equation[] queries = new Equation[]{
                    new Equation("abacaba", 1),
                    new Equation("babcbab", 2),
                    new Equation("cabababa", 42),
            };

            writeTest(equations, queries);
        }

        // Shared by seeds 22 and 23; they differ only in the queried value, 1 versus 1e9.
        Equation[][] equations = new Equation[][]{
                {new Equation("a", 1)},
        };

        if (seed == 22) {

            writeTest(equations, new Equation[]{
                    new Equation("a", 1),
            });
        }

        if (seed == 23) {

            writeTest(equations, new Equation[]{
                    new Equation("a", (int) 1e9),
            });
        }
    }


    /**
     * Returns `numberOfNames` random lowercase strings of exactly `letters` characters each.
     * Nothing prevents two names from being equal.
     */
    public String[] getNames(int numberOfNames, int letters) {
        String[] names = new String[numberOfNames];

        for (int i = 0; i < numberOfNames; i++) {
            names[i] = "";
            for (int j = 0; j < letters; j++) {
                names[i] += (char) ('a' + rnd.nextInt(26));
            }
        }

        return names;
    }


    /**
     * Fills `recordNumber` records of `equations` random assignments drawn from `sameNames` names
     * with values 1..maxV. It then settles query answers round by round, from each record's first
     * still-unanswered equation, and writes the records reversed.
     */
    public void random(int recordNumber, int equations, int sameNames, int letters, int maxV, boolean bad, int seed) {

        rnd = new Random(seed);

        String[] names = getNames(sameNames, letters);
        Equation[] queries = new Equation[names.length];

        HashMap<String, Equation> queriesMap = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            // -1 marks an answer not yet chosen; `queriesMap` reaches the same objects, so setting
            // values there updates `queries`.
            queries[i] = new Equation(names[i], -1);
            queriesMap.put(names[i], queries[i]);
        }


        Equation[][] records = new Equation[recordNumber][equations];

        for (int i = 0; i < recordNumber; i++) {
            for (int j = 0; j < equations; j++) {
                records[i][j] = new Equation(names[rnd.nextInt(names.length)], rnd.nextInt(maxV) + 1);
            }
        }

        HashSet<String> varsUsed = new HashSet<>();
        HashMap<String, ArrayList<Integer>> connections = new HashMap<>();

        // `pt[i]` is the index of the first equation in record i whose variable is still
        // unanswered. `connections` maps a variable to the records whose `pt` has stood on it.
        int pt[] = new int[records.length];
        int empty = 0;

        for (int i = 0; i < records.length; i++) {
            while (pt[i] < records[i].length && !queriesMap.containsKey(records[i][pt[i]].variable)) {
                pt[i]++;
            }
            // A record with no unanswered variable left is counted once in `empty` and never joins
            // a variable's connection list.
            if (pt[i] == records[i].length) {
                empty++;
                continue;
            }
            Equation equation = records[i][pt[i]];
            varsUsed.add(equation.variable);
            connections.computeIfAbsent(equation.variable, k -> new ArrayList<>());
            connections.get(equation.variable).add(i);
        }

        // Stops when every name is answered, when no record moved onto a new unanswered variable
        // in the last round, or when every record is exhausted.
        while (queriesMap.size() > 0 && varsUsed.size() > 0 && empty < records.length) {
            HashSet<String> newVariables = new HashSet<>();

            for (String var : varsUsed) {
                // A variable collected for this round may already have been answered earlier in
                // the same round, so it is skipped.
                if (!queriesMap.containsKey(var)) continue;

                ArrayList<Integer> connectedTo = connections.get(var);
                // With `bad`, about 1 in 100 answers (`nextInt(100) == 0`) is a random value not
                // taken from any record.
                if (bad && rnd.nextInt(100) == 0) {
                    queriesMap.get(var).value = rnd.nextInt(maxV) + 1;
                } else {
                    // Otherwise the answer copies the front value of one connected record. Half
                    // the time that value is also copied to another connected record, and 1 in 10
                    // of those times to all of them.
                    int indexOfGoodGuy =connectedTo.get(rnd.nextInt(connectedTo.size()));
                    queriesMap.get(var).value = records[indexOfGoodGuy][pt[indexOfGoodGuy]].value;
                    if (rnd.nextBoolean()) {
                        int randomRecord = connectedTo.get(rnd.nextInt(connectedTo.size()));
                        records[randomRecord][pt[randomRecord]].value = records[indexOfGoodGuy][pt[indexOfGoodGuy]].value;
                        if(rnd.nextInt(10) == 0) {
                            for(int id : connectedTo) {
                                records[id][pt[id]].value = records[indexOfGoodGuy][pt[indexOfGoodGuy]].value;
                            }
                        }
                    }
                }

                // Removing the variable first makes the pointer advance below skip it in every
                // connected record.
                queriesMap.remove(var);
                for (int id : connectedTo) {
                    // Records already exhausted are skipped so `empty` is not incremented twice
                    // for them.
                    if(pt[id] == records[id].length) continue;

                    while (pt[id] < records[id].length && !queriesMap.containsKey(records[id][pt[id]].variable)) {
                        pt[id]++;
                    }
                    if (pt[id] == records[id].length) {
                        empty++;
                        continue;
                    }
                    Equation equation = records[id][pt[id]];
                    newVariables.add(equation.variable);
                    connections.computeIfAbsent(equation.variable, k -> new ArrayList<>());
                    connections.get(equation.variable).add(id);
                }

            }
            varsUsed = newVariables;
        }

        // Each record is written reversed, so the equation first reached by `pt` becomes the last
        // line of the record; this assumes at least one record.
        Equation[][] newRecords = new Equation[records.length][records[0].length];

        for (int i = 0; i < newRecords.length; i++) {
            for (int j = 0; j < newRecords[i].length; j++) {
                newRecords[i][newRecords[i].length - j - 1] = records[i][j];
            }
        }


        writeTest(newRecords, queries);

    }


    /**
     * Every record lists all names in the same order with independent random values, and each
     * name's query reuses the equation object from one randomly chosen record.
     */
    public void oneByOne(int recordNumber, int uniqueNames, int letters, int seed) {
        rnd = new Random(seed);

        String[] names = getNames(uniqueNames, letters);
        Equation[] queries = new Equation[uniqueNames];

        Equation[][] records = new Equation[recordNumber][uniqueNames];

        for (int i = 0; i < uniqueNames; i++) {
            for (int j = 0; j < recordNumber; j++) {
                records[j][i] = new Equation(names[i], rnd.nextInt(MAXV) + 1);
            }

            queries[i] = records[rnd.nextInt(recordNumber)][i];
        }


        writeTest(records, queries);
    }

    /**
     * A single `Equation` per name is placed in every record and used as the query, so all records
     * and the query agree on each value.
     */
    public void oneByOneEqual(int recordNumber, int uniqueNames, int letters, int seed) {
        rnd = new Random(seed);

        String[] names = getNames(uniqueNames, letters);
        Equation[] queries = new Equation[uniqueNames];

        Equation[][] records = new Equation[recordNumber][uniqueNames];

        for (int i = 0; i < uniqueNames; i++) {
            Equation equation = new Equation(names[i], rnd.nextInt(MAXV) + 1);
            for (int j = 0; j < recordNumber; j++) {
                records[j][i] = equation;
            }

            queries[i] = equation;
        }


        writeTest(records, queries);
    }

    /**
     * Built as in `oneByOne`, then record `ids[0]` swaps its first two equations and the first two
     * queries are replaced. This needs at least two names.
     */
    public void badOneByOne(int recordNumber, int uniqueNames, int letters, int seed) {
        rnd = new Random(seed);

        String[] names = getNames(uniqueNames, letters);
        Equation[] queries = new Equation[names.length];
        int[] ids = new int[names.length];

        Equation[][] records = new Equation[recordNumber][uniqueNames];

        for (int i = 0; i < uniqueNames; i++) {
            for (int j = 0; j < recordNumber; j++) {
                records[j][i] = new Equation(names[i], rnd.nextInt(MAXV) + 1);
            }

            ids[i] = rnd.nextInt(recordNumber);
            queries[i] = records[ids[i]][i];
        }

        // Trace with `ids[0] = r`: record r goes from [n0:q0, n1:v1, ...] to [n1:v1, n0:q0, ...].
        // `queries[0]` becomes n1:v1, and `queries[1]` becomes the first equation of record
        // `ids[1]`, which is an n0 equation unless `ids[1]` is also r.
        records[ids[0]][0] = records[ids[0]][1];
        records[ids[0]][1] = queries[0];
        queries[0] = records[ids[0]][0];
        queries[1] = records[ids[1]][0];


        writeTest(records, queries);
    }




    /**
     * Each cell gets its own name from a pool of `uniqueNames * recordNumber`, and each equation
     * is its own query.
     */
    public void allDifferent(int recordNumber, int uniqueNames, int letters, int seed) {
        rnd = new Random(seed);

        String[] names = getNames(uniqueNames * recordNumber, letters);
        Equation[] queries = new Equation[names.length];

        Equation[][] records = new Equation[recordNumber][uniqueNames];


        for (int i = 0; i < uniqueNames; i++) {
            for (int j = 0; j < recordNumber; j++) {
                // Name index `i * recordNumber + j`: with 3 records, column 1 of record 2 takes
                // name 5.
                records[j][i] = new Equation(names[i * recordNumber + j], rnd.nextInt(MAXV) + 1);
                queries[i * recordNumber + j] = records[j][i];
            }
        }

        writeTest(records, queries);
    }

    /**
     * Like `allDifferent` plus two extra names X and Y, the last two in the pool, placed in
     * swapped order in two random records. This needs at least two names per record.
     */
    public void badAllDifferent(int recordNumber, int uniqueNames, int letters, int seed) {
        rnd = new Random(seed);

        String[] names = getNames(uniqueNames * recordNumber + 2, letters);
        Equation[] queries = new Equation[names.length];

        Equation[][] records = new Equation[recordNumber][uniqueNames];


        for (int i = 0; i < uniqueNames; i++) {
            for (int j = 0; j < recordNumber; j++) {
                records[j][i] = new Equation(names[i * recordNumber + j], rnd.nextInt(MAXV) + 1);
                queries[i * recordNumber + j] = records[j][i];
            }
        }

        int first= rnd.nextInt(recordNumber);
        int second= rnd.nextInt(recordNumber);

        // Record `first` starts X, Y and record `second` starts Y, X. If both are the same record,
        // the second pair overwrites the first. Queries whose equations were overwritten lose
        // their variable and are dropped by `writeTest`.
        records[first][0] = new Equation(names[names.length - 2], rnd.nextInt(MAXV) + 1);
        records[first][1] = new Equation(names[names.length - 1], rnd.nextInt(MAXV) + 1);

        records[second][0] = new Equation(names[names.length - 1], rnd.nextInt(MAXV) + 1);
        records[second][1] = new Equation(names[names.length - 2], rnd.nextInt(MAXV) + 1);

        // X is queried with record `first`'s value and Y with record `second`'s value.
        queries[queries.length - 2] = records[first][0];
        queries[queries.length - 1] = records[second][0];

        writeTest(records, queries);
    }


    public void tl(int recordNumber, int equations, int letters, int seed) {
        rnd = new Random(seed);

        // One name and one random-valued query per record slot; each query fills at least one
        // slot, so the queries cannot run out before the slots do.
        String[] names = getNames(recordNumber * equations, letters);
        Equation[] queries = new Equation[names.length];

        for (int i = 0; i < names.length; i++) {
            queries[i] = new Equation(names[i], rnd.nextInt(MAXV) + 1);
        }

        Equation[][] records = new Equation[recordNumber][equations];

        int[] left = new int[recordNumber];

        // pt walks from the last record down to the first, while index cycles through the records
        // before pt. Each query goes into record pt, and a decoy with the same variable and a
        // random value goes into record index while it has room.
        int pt = recordNumber - 1, index =0, i = 0;

        // Fill records from the last one backwards; each query variable also gets
        // a decoy equation with a random value in an earlier record that has room.
        while (true) {
            if (pt >=0 && left[pt] == equations) {
                pt--;
                continue;
            }

            // Once `pt` reaches record 0 the decoy phase ends; with a single record the loop ends
            // at once and record 0 is filled below.
            if (pt <= 0) {
                break;
            }
            if (index >= pt) index = 0;

            records[pt][left[pt]] = queries[i];
            left[pt]++;

            if (left[index] < equations) {
                records[index][left[index]] = new Equation(queries[i].variable, rnd.nextInt(MAXV) + 1);
                left[index]++;
            }

            index++;
            i++;
        }

        // Example with 3 records of 2 slots: the loop builds rec0 [d0, d2], rec1 [d1, q2] and rec2
        // [q0, q1], and record 0 is already full here. Here dK is the decoy for query K.
        for (int j = left[0]; j < equations; j++) {
            records[0][j] = queries[i];
            i++;
        }

        // Reversed as in `random`, so the example becomes rec0 [d2, d0], rec1 [q2, d1] and rec2
        // [q1, q0].
        Equation[][] newRecords = new Equation[records.length][records[0].length];

        for (int r = 0; r < newRecords.length; r++) {
            for (int j = 0; j < newRecords[r].length; j++) {
                newRecords[r][newRecords[r].length - j - 1] = records[r][j];
            }
        }

        writeTest(newRecords, queries);
    }


    /**
     * `arg[0]` picks the generator and the following tokens are its integer arguments in order. An
     * unknown name writes nothing.
     */
    public void gen(String[] arg, int testNumber) {
        tests = testNumber;

        // Runs before dispatch, so even `sample` and the generators that take their own `maxV`
        // reset `MAXV` from the last token.
        MAXV = Integer.parseInt(arg[arg.length - 1]);

        switch (arg[0]) {
            case "sample":
                sample(Integer.parseInt(arg[1]));
                break;
            case "one_by_one":
                oneByOne(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]));
                break;
            case "one_by_one_eq":
                oneByOneEqual(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]));
                break;
            case "bad_one_by_one":
                badOneByOne(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]));
                break;
            case "all_different":
                allDifferent(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]));
                break;
            case "bad_all_different":
                badAllDifferent(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]));
                break;
            case "random":
                // `random` and `bad_random` share one method and differ only in the `bad` flag.
                random(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]), Integer.parseInt(arg[5]), false, Integer.parseInt(arg[6]));
                break;
            case "bad_random":
                random(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]), Integer.parseInt(arg[5]), true, Integer.parseInt(arg[6]));
                break;
            case "tl":
                tl(Integer.parseInt(arg[1]), Integer.parseInt(arg[2]), Integer.parseInt(arg[3]), Integer.parseInt(arg[4]));
                break;
        }
    }

    /**
     * Reads commands from `tests.txt` until its end or the first empty line, and logs each command
     * to standard error.
     */
    public void gen() {
        try {

            try (Scanner scanner = new Scanner(new File("tests.txt"))) {
                int testNumber = 1;
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if(line.length() == 0) {
                        break;
                    }
                    System.err.println("Generating test: " + line);
                    gen(
                            line.substring(line.indexOf(" ") + 1).split(" "), testNumber++);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
