/*
 * Runs shell commands through cmd /C on Windows and /bin/sh -c on every other system, and reports
 * their text output. execCmd reads stdout line by line on the calling thread while a ProcessReader
 * drains stderr, and marks the run failed when a line contains "error". execCmdWaitOutput starts
 * two ProcessReader threads that fill one shared ProcessResult. It waits for the process and for a
 * latch that both readers count down, then merges the two texts into either the error field or the
 * output field.
 */
package cn.fenrovex.agp.platform.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.logging.Logger;

public class CmdUtils {

    private static final Logger log = Logger.getLogger(CmdUtils.class.getName());

    /**
     * 命令执行
     *
     * @param command command to run through the system shell
     * @return map with "msg" (output or error message) and "executeFlag" ("success" or "fail")
     */
    public static Map execCmd(String command) throws Exception {
        BufferedReader br = null;
        String executeFlag = "success";
        Map result = new HashMap();
        boolean winFlag = false;
        if (getSystem().contains("win")) {
            winFlag = true;
            // Runtime.exec(String) splits this string on whitespace, so cmd receives /C and the
            // command words as separate arguments.
            command = "cmd /C " + command;
        }
        try {
            log.info("command" + command);
            Process p = null;
            if (winFlag) {
                p = Runtime.getRuntime().exec(command);
            } else {
                p = Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", command});
            }
            // Only stdout is collected here; stderr is drained on a separate thread, and its text
            // is not part of the result.
            new ProcessReader(new CountDownLatch(1), s -> { }, p.getErrorStream(), false).start();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Any line containing "error" in any letter case marks the run failed. Once more
                // than 800 characters are buffered, the next error line ends the read and is not
                // appended; for example, with 850 characters buffered, the loop breaks on that
                // line.
                if (line.toLowerCase().contains("error")) {
                    executeFlag = "fail";
                    if (sb.length() > 800) {
                        break;
                    }
                }
                sb.append(line + "\n");
            }
            // The value stored is the StringBuilder itself, not a String. On an exception it is
            // the message text instead.
            result.put("msg", sb);
            log.info("result" + result);
        } catch (Exception e) {

            log.info(e.getMessage());
            executeFlag = "fail";
            result.put("msg", e.getMessage());
        } finally {
            // A failure to close the reader also sets the flag to fail and replaces msg with the
            // close error.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    log.warning(e.getMessage());
                    executeFlag = "fail";
                    result.put("msg", e.getMessage());
                }
            }
        }
        result.put("executeFlag", executeFlag);
        return result;
    }

    /**
     * Matches on the lowercased prefix of os.name, so "Windows 10" gives "win", "Linux" gives
     * "linux" and "Mac OS X" gives "other". Callers test contains("win"), so "other" takes the
     * /bin/sh path.
     */
    public static String getSystem() {
        String os = System.getProperty("os.name");
        if (os.toLowerCase().startsWith("win")) {
            return "win";
        } else if (os.toLowerCase().startsWith("linux")) {
            return "linux";
        } else {
            return "other";
        }
    }

    public static ProcessResult execCmdWaitOutput(String command, String workDirectory, boolean printlog) {
        ProcessBuilder builder = new ProcessBuilder();
        Process process = null;
        try {
            File file = new File(workDirectory);
            boolean winFlag = getSystem().contains("win");
            if (winFlag) {
                process = builder.command("cmd", "/C", command).directory(file).start();
            } else {
                process = builder.command("/bin/sh", "-c", command).directory(file).start();
            }
            ProcessResult result = new ProcessResult();
            // The count is two, one per reader. Awaiting it guarantees that both setters have run
            // before the fields are read.
            CountDownLatch countDownLatch = new CountDownLatch(2);
            Thread readOutput = new ProcessReader(countDownLatch, result::setOutput, process.getInputStream(), printlog);
            Thread readError = new ProcessReader(countDownLatch, result::setError, process.getErrorStream(), printlog);
            readOutput.setName("Thread-read-output:" + command);
            readError.setName("Thrad-read-error:" + command);
            readOutput.start();
            readError.start();
            // waitFor covers the process exit, but the readers may still be decoding. The latch
            // await that follows covers them.
            process.waitFor();
            countDownLatch.await();
            String output = result.getOutput();
            String errors = result.getError();
            // If either text contains "error", error becomes stdout, a newline, then stderr, and
            // output keeps stdout alone. Otherwise both are joined into output and error becomes
            // "", so stdout "ok" with empty stderr gives output "ok\n".
            if (containsError(errors) || containsError(output)) {
                result.setError(output + "\n" + errors);
            } else {
                result.setOutput(output + "\n" + errors);
                result.setError("");
            }
            return result;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            ProcessResult result = new ProcessResult();
            result.setError(e.getMessage());
            return result;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Skips the search when StringUtils.isBlank reports the text blank, so such text never counts
     * as an error.
     */
    private static boolean containsError(String error) {
        return !StringUtils.isBlank(error) && error.toLowerCase().contains("error");
    }

    /**
     * The reader threads fill this holder through its setters. Each field is null until its setter
     * runs.
     */
    public static class ProcessResult {
        private String output;
        private String error;

        public String getOutput() {
            return output;
        }

        public String getError() {
            return error;
        }


        public void setOutput(String output) {
            this.output = output;
        }

        public void setError(String error) {
            this.error = error;
        }
    }

    /**
     * Reads one stream to its end, passes the decoded text to the consumer, closes the stream, and
     * counts down the latch in every case.
     */
    public static class ProcessReader extends Thread {

        private CountDownLatch countDownLatch;
        private Consumer<String> setOutput;
        private InputStream inputStream;
        private boolean printlog;

        public ProcessReader(CountDownLatch countDownLatch, Consumer<String> setOutput,
                             InputStream inputStream, boolean printlog) {

            this.countDownLatch = countDownLatch;
            this.setOutput = setOutput;
            this.inputStream = inputStream;
            this.printlog = printlog;
        }

        @Override
        public void run() {
            String result = null;
            try {
                // 正常命令返回值
                result = inputStream2String(inputStream);
                setOutput.accept(result);
            } catch (IOException e) {
                // The consumer gets either the text or the exception message. A close failure
                // calls it again, so the close message replaces the earlier value.
                setOutput.accept(e.getMessage());
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    setOutput.accept(e.getMessage());
                }
                // The countdown sits in finally so that a thread waiting on the latch is released
                // even when reading fails.
                countDownLatch.countDown();
            }
        }

        /**
         * Collects every byte before decoding with GBK in a single step, so multibyte characters
         * are never split between reads.
         */
        public String inputStream2String(InputStream in)
                throws IOException {
            StringBuilder out = new StringBuilder();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int i;
            while ((i = in.read()) != -1) {
                outputStream.write(i);
            }
            out.append(new String(outputStream.toByteArray(), "GBK"));
            String result = out.toString();
            if (printlog) {
                log.info("Bat-running result : " + result);
            }
            return result;
        }
    }


}
