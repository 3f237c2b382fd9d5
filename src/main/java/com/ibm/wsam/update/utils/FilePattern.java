package com.ibm.wsam.update.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Implements file name filtering functionality. Patterns can be specified using the following syntax:
 * <PRE>
 *   **      matches a path of zero or more directories and/or files
 *   *       matches any character string that does not cross a directory boundary
 *   ?       matches any single character
 *   {:num:} matches a non-empty numeric character sequence
 * </PRE>
 *
 */
public class FilePattern {

    private static final String NUM_MASK = "{:num:}";
    private static final String NUM_MASK_RE = "\\{:num:\\}";

    private static class MatchPathItem implements Nfa.Condition {
        MatchPathItem(String pathItem) {
            this.pathItem = pathItem;
        }

        public boolean matches(Object input) {
            return pathItem.equals(input);
        }

        private String pathItem;

    }

    /**
     * Wraper for one character.
     */
    private static class OneChar {
        char ch;
    }

    private static class MatchChar implements Nfa.Condition {

        MatchChar(char ch) {
            this.ch = ch;
        }

        public boolean matches(Object input) {
            return ch == ((OneChar)input).ch;
        }

        private char ch;
    }

    private static class MatchAny implements Nfa.Condition {
        MatchAny(String str) {
            this.str = str;
        }

        public boolean matches(Object input) {
            return str.indexOf(((OneChar)input).ch) != -1;
        }

        private String str;
    }

    private static final Nfa.Condition MATCH_DIGIT = new MatchAny("0123456789");

    private static class MatchNfaPathItem implements Nfa.Condition {

        MatchNfaPathItem(String pathItem) {
            Nfa.State state = stateTable = new Nfa.State();

            pathItem = pathItem.replaceAll(NUM_MASK_RE, "\u0001");

            char[] chars = pathItem.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = chars[i];
                Nfa.State newState;

                switch (ch) {
                case '*':
                    state.transitions.add(new Nfa.Transition(Nfa.ANY_CONDITION, state));
                    break;
                case '?':
                    newState = new Nfa.State();
                    state.transitions.add(new Nfa.Transition(Nfa.ANY_CONDITION, newState));
                    state = newState;
                    break;
                case '\u0001':
                    newState = new Nfa.State();
                    state.transitions.add(new Nfa.Transition(MATCH_DIGIT, newState));
                    state = newState;
                    state.transitions.add(new Nfa.Transition(MATCH_DIGIT, state));
                    break;
                default:
                    newState = new Nfa.State();
                    state.transitions.add(new Nfa.Transition(new MatchChar(ch), newState));
                    state = newState;
                    break;
                }
            }
            state.isFinal = true;
        }

        public boolean matches(Object input) {
            Nfa nfa = new Nfa(stateTable);
            OneChar oneChar = new OneChar();
            char[] chars = ((String)input).toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                oneChar.ch = chars[i];
                if (!nfa.doTransition(oneChar)) {
                    return false;
                }
            }
            return nfa.isInFinalState();
        }

        private Nfa.State stateTable;
    }

    private static class MatchFiles {
        private Nfa nfa;
        private ArrayList matchedFiles;

        private MatchFiles(Nfa.State stateTable) {
            matchedFiles = new ArrayList();
            nfa = new Nfa(stateTable);
        }

        private void matchDir(File dir, String prefix) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                //handles clone and restore for each file for the directory
                Nfa saveNfa = (Nfa)nfa.clone();
                File file = files[i];
                if (nfa.doTransition(file.getName())) {
                    String name = new StringBuffer()
                        .append(prefix)
                        .append(file.getName())
                        .toString();
                    if (file.isDirectory()) {
                        matchDir(file, new StringBuffer()
                                 .append(name)
                                 .append(File.separator)
                                 .toString());
                    } else if (nfa.isInFinalState()) {
                        matchedFiles.add(name);
                    }
                }
                nfa = saveNfa;
            }
        }

        static ArrayList findMatchingFiles(Nfa.State stateTable, File dir) {
            MatchFiles matchFiles = new MatchFiles(stateTable);
            matchFiles.matchDir(dir, "");
            return matchFiles.matchedFiles;
        }
    }

    private Nfa.State stateTable;
    private boolean isPattern;

    /**
     * Run a demo from the command line passing in a pattern and a file name (the pattern must be
     * quoted or escaped with \*).
     *
     * @param args
     */
    public static void main(String[] args) {
        boolean matches = new FilePattern(args[0]).matches(args[1]);
        System.out.println("Matches:" + matches);
    }

    /**
     * Constructs a file pattern.
     *
     * @param pattern
     */
    public FilePattern(String pattern) {
        Nfa.State state = stateTable = new Nfa.State();
        StringTokenizer st = new StringTokenizer(pattern, "\\/");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            state = createNextState(token.trim(), state);
        }
        state.isFinal = true;
    }

    /**
     * @return <code>true</code> if this is a pattern.
     */
    public boolean isPattern() {
        return isPattern;
    }

    private Nfa.State createNextState(String pathItem, Nfa.State state) {
        Nfa.Condition cond;
        Nfa.State newState;
        if (pathItem.equals("**")) {
            isPattern = true;
            state.transitions.add(new Nfa.Transition(Nfa.ANY_CONDITION, state));
            return state;
        } else if (pathItem.equals("*")) {
            isPattern = true;
            cond = Nfa.ANY_CONDITION;
        } else if ((pathItem.indexOf('*') == -1)
                   && (pathItem.indexOf('?') == -1)
                   && (pathItem.indexOf(NUM_MASK) == -1)) {
            cond = new MatchPathItem(pathItem);
        } else {
            isPattern = true;
            cond = new MatchNfaPathItem(pathItem);
        }
        newState = new Nfa.State();
        state.transitions.add(new Nfa.Transition(cond, newState));
        return newState;
    }

    /**
     * Matches the pattern to a specified file name. File name can contain the path separator ('\' or '/').
     *
     * @param fileName
     * @return <code>true</code> - if the file matches the pattern
     */
    public boolean matches(String fileName) {
        Nfa nfa = new Nfa(stateTable);
        StringTokenizer st = new StringTokenizer(fileName, "\\/");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (!nfa.doTransition(token)) {
                return false;
            }
        }
        return nfa.isInFinalState();
    }

    /**
     * Returns a list of files under the specified directory that matches the pattern.
     *
     * @param dir
     * @return an <code>ArrayList</code>.
     */
    public ArrayList findMatchingFiles(String dir) {
        return MatchFiles.findMatchingFiles(stateTable, new File(dir));
    }

    public ArrayList findMatchingi5Files(File i5File) {
     return MatchFiles.findMatchingFiles(stateTable, i5File);
    }
}
