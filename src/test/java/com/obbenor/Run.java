/*
 * Launches a main class in a child JVM on the jar named by the clc.jar property and captures
 * everything it prints. Input is fed either line by line, each line held back until the child sits
 * at a prompt, or in one write as from a pipe. A background thread drains the merged stdout and
 * stderr into a buffer that both the prompt detector and the final Run read.
 */
package com.obbenor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs one of the programs as its users do: a child java process on the packaged jar. */
public final class Run {
    public final int code;
    public final String out;

    private Run(int code, String out) {
        this.code = code;
        this.out = out;
    }

    /** Runs main class {@code main} in {@code dir} with {@code args}, typing {@code input} on stdin. */
    public static Run java(File dir, String input, String main, String... args) throws Exception {
        return exec(dir, input, true, command(main, args));
    }

    /** The same, with all of {@code input} written at once, as from a pipe. */
    public static Run javaPiped(File dir, String input, String main, String... args) throws Exception {
        return exec(dir, input, false, command(main, args));
    }

    private static List<String> command(String main, String... args) {
        List<String> cmd = new ArrayList<>(List.of(javaBin(), "-cp", System.getProperty("clc.jar"), main));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    /**
     * Runs the same under a terminal (util-linux script), so that System.console() is there. Each
     * input line is typed when the program waits at its next prompt.
     */
    public static Run javaOnTerminal(File dir, String input, String main, String... args) throws Exception {
        // stty -echo keeps typed input out of the captured output; each argument is single-quoted
        // for the shell that script runs.
        StringBuilder line = new StringBuilder("stty -echo; exec " + javaBin() + " -cp " + System.getProperty("clc.jar") + " " + main);
        for (String a : args) line.append(" '").append(a).append("'");
        // script -q stays quiet, -e passes on the child's exit code, -c runs the line, and
        // /dev/null discards the typescript.
        return exec(dir, input, true, List.of("script", "-qec", line.toString(), "/dev/null"));
    }

    private static String javaBin() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    private static Run exec(File dir, String input, boolean atPrompts, List<String> cmd) throws Exception {
        // Merging stderr means one reader thread suffices, and draining it concurrently keeps the
        // child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> copy(p.getInputStream(), buf));
        reader.start();
        try (OutputStream in = p.getOutputStream()) {
            int seen = 0;
            // The lookbehind split keeps each newline with its line, so 'a\nb\n' becomes 'a\n' and
            // 'b\n'; closing stdin after the loop gives the child end of input.
            for (String line : input == null ? new String[0] : atPrompts ? input.split("(?<=\n)") : new String[] {input}) {
                if (atPrompts) seen = awaitPrompt(p, buf, seen);
                in.write(line.getBytes(StandardCharsets.UTF_8));
                in.flush();
            }
        } catch (java.io.IOException ended) {
            // the program ended before it read all of its input
        }
        // The reader is joined only after exit so the buffer holds all output; on timeout the
        // child is killed and the output so far goes into the failure.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            reader.join(5000);
            throw new AssertionError("timed out:\n" + buf);
        }
        reader.join(5000);
        return new Run(p.exitValue(), buf.toString(StandardCharsets.UTF_8));
    }

    /**
     * Waits until the program has printed more than {@code seen} bytes, the last of them no line
     * end, and then nothing for a while, as it does when it waits at a prompt, so that each line is
     * typed in answer to one.
     */
    private static int awaitPrompt(Process p, ByteArrayOutputStream buf, int seen) throws InterruptedException {
        long quietSince = System.currentTimeMillis(), deadline = quietSince + 10000;
        int size = seen;
        // Polls every 50 ms for at most 10 s; the returned size becomes the next call's seen, so
        // each prompt needs fresh output after the previous answer.
        while (p.isAlive() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            if (buf.size() != size) {
                size = buf.size();
                quietSince = System.currentTimeMillis();
            } else if (size != seen && !buf.toString(StandardCharsets.UTF_8).endsWith("\n")
                    && System.currentTimeMillis() - quietSince >= 150) {
                break;
            }
        }
        return size;
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            in.transferTo(out);
        } catch (java.io.IOException e) {
            // process ended
        }
    }

    @Override
    public String toString() {
        return "exit " + code + "\n" + out;
    }
}
