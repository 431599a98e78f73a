/*
 * Turns a script string into tokens one at a time. nextToken returns an int type code and leaves
 * the token's text or Integer in tokenValue. One character of lookahead is kept between calls, so
 * scanning resumes where the previous token stopped, and setSource resets it. Keywords,
 * identifiers, string and number literals, and one- or two-character operators each get a code;
 * any other character comes back as its own character code. pushBack lets a parser read the last
 * token again.
 */
package game;

public final class ScriptLexer {
    /**
     * Identifiers must start with a letter. After that, digits, '.' and '_' also continue them, so
     * "a.b_1" is one identifier token.
     */
    private static String identStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static String identPart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890._";
    /**
     * Set by pushBack. The next nextToken call then replays tokenType instead of scanning.
     */
    private boolean pushedBack;
    /**
     * Holds the character read but not yet placed in a token. 0 means nothing has been read since
     * setSource, and endOfInput marks the end.
     */
    private int lookahead;
    private char[] source;
    private int position;
    /**
     * Scratch space for the current token's characters, so one string, identifier or number can
     * hold at most 1024 characters.
     */
    private char[] buffer;
    public int tokenType;
    public Object tokenValue;
    private static int endOfInput = -1;

    /**
     * Shows the current token as value:type, e.g. "if:9700".
     */
    public final String toString() {
        return new StringBuffer().append(this.tokenValue).append(":").append(this.tokenType).toString();
    }

    public ScriptLexer() {
        this.lookahead = 0;
        this.position = 0;
        this.buffer = new char[1024];
    }

    public ScriptLexer(String text) {
        this.lookahead = 0;
        this.position = 0;
        this.buffer = new char[1024];
        this.setSource(text);
    }

    /**
     * Resets position and lookahead so that scanning starts again at the first character.
     */
    public final void setSource(String text) {
        this.source = text.toCharArray();
        this.position = 0;
        this.lookahead = 0;
    }

    private int readChar() {
        if (this.position < this.source.length) {
            return this.source[this.position++];
        }
        return endOfInput;
    }

    /**
     * Offset 1 gives the character right after lookahead, because readChar has already moved
     * position past lookahead.
     */
    private int peekChar(int offset) {
        int index;
        if ((index = this.position + offset - 1) >= this.source.length) {
            return endOfInput;
        }
        return this.source[index];
    }

    /**
     * Returns the type code. The token's text or number stays in tokenValue until the next scan.
     */
    public final int nextToken() {
        if (!this.pushedBack) {
            return this.scanToken();
        }
        this.pushedBack = false;
        return this.tokenType;
    }

    /**
     * Works one level deep: two calls in a row still replay the last token only once.
     */
    public final void pushBack() {
        this.pushedBack = true;
    }

    private int scanToken() {
        int length = 0;
        // The first character is loaded on the first scan after setSource.
        if (this.lookahead == 0) {
            this.lookahead = this.readChar();
        }
        this.tokenValue = null;
        // Skips space, tab, line feed and carriage return.
        while (this.lookahead == 32 || this.lookahead == 9 || this.lookahead == 10 || this.lookahead == 13) {
            this.lookahead = this.readChar();
        }
        if (this.lookahead == endOfInput) {
            // End of input gives 9300, with tokenValue null, on this call and on every later call.
            this.tokenType = 9300;
        } else if (this.lookahead == 35) {
            // '#' skips the rest of the input
            while (this.lookahead != endOfInput) {
                this.lookahead = this.readChar();
            }
            // Both recursive scans reach the end and set tokenType to 9300, which this call then
            // returns.
            this.scanToken();
            this.scanToken();
        } else if (this.lookahead == 34) {
            this.lookahead = this.readChar();
            while (this.lookahead != endOfInput && this.lookahead != 34) {
                // For a backslash, peekChar(1) is the escaped character. A known escape consumes
                // it. For any other escape nothing is stored, and the next loop step reads that
                // character as plain text, so \q yields q.
                if (this.lookahead == 92) {
                    switch (this.peekChar(1)) {
                        case 34: {
                            this.buffer[length++] = 34;
                            this.readChar();
                            break;
                        }
                        case 92: {
                            this.buffer[length++] = 92;
                            this.readChar();
                            break;
                        }
                        case 116: {
                            this.buffer[length++] = 9;
                            this.readChar();
                            break;
                        }
                        case 114: {
                            this.buffer[length++] = 13;
                            this.readChar();
                            break;
                        }
                        case 110: {
                            this.buffer[length++] = 10;
                            this.readChar();
                            break;
                        }
                    }
                } else {
                    this.buffer[length++] = (char)this.lookahead;
                }
                this.lookahead = this.readChar();
            }
            // An unterminated string stops at the end of input and still yields a 9500 token.
            // Otherwise the closing quote is skipped next.
            this.tokenValue = new String(this.buffer, 0, length);
            this.lookahead = this.readChar();
            this.tokenType = 9500;
        } else if (identStart.indexOf(this.lookahead) >= 0) {
            while (ScriptLexer.identPart.indexOf(this.lookahead) >= 0) {
                this.buffer[length++] = (char)this.lookahead;
                this.lookahead = this.readChar();
            }
            this.tokenValue = new String(this.buffer, 0, length);
            if (this.tokenValue.equals("if")) {
                this.tokenType = 9700;
            } else if (this.tokenValue.equals("then")) {
                this.tokenType = 9875;
            } else if (this.tokenValue.equals("endif")) {
                this.tokenType = 9800;
            } else if (this.tokenValue.equals("else")) {
                this.tokenType = 9850;
            } else if (this.tokenValue.equals("elseif")) {
                this.tokenType = 9855;
            } else if (this.tokenValue.equals("while")) {
                this.tokenType = 10100;
            } else if (this.tokenValue.equals("endwhile")) {
                this.tokenType = 10200;
            } else if (this.tokenValue.equals("func")) {
                this.tokenType = 9900;
            } else if (this.tokenValue.equals("endfunc")) {
                this.tokenType = 10000;
            } else if (this.tokenValue.equals("return")) {
                this.tokenType = 10450;
            } else if (this.tokenValue.equals("exit")) {
                this.tokenType = 10455;
            } else if (this.tokenValue.equals("int")) {
                this.tokenType = 10300;
            } else if (this.tokenValue.equals("string")) {
                this.tokenType = 10400;
            } else {
                // A non-keyword identifier directly followed by '(' or '[' gets its own type. So
                // "f(" gives 9600, while in "f (" the space makes the identifier 9000.
                if (this.lookahead == 40) {
                    this.tokenType = 9600;
                } else if (this.lookahead == 91) {
                    this.tokenType = 9650;
                } else {
                    this.tokenType = 9000;
                }
            }
        } else if (this.lookahead >= 48 && this.lookahead <= 57) {
            // Only digits are accepted, so a leading '-' arrives as a separate token.
            // Integer.parseInt throws NumberFormatException for values above 2147483647.
            while (this.lookahead >= 48 && this.lookahead <= 57) {
                this.buffer[length++] = (char)this.lookahead;
                this.lookahead = this.readChar();
            }
            String digits = new String(this.buffer, 0, length);
            this.tokenType = 9100;
            this.tokenValue = new Integer(Integer.parseInt(digits));
        } else {
            if (this.lookahead == 43) {
                this.tokenType = 10500;
            } else if (this.lookahead == 45) {
                this.tokenType = 10600;
            } else if (this.lookahead == 42) {
                this.tokenType = 10700;
            } else if (this.lookahead == 47) {
                this.tokenType = 10800;
            } else if (this.lookahead == 37) {
                this.tokenType = 10850;
            } else if (this.lookahead == 62) {
                // For a two-character operator the second character is consumed here, and the
                // readChar at the end of the branch moves past the pair. So ">=" gives 11600,
                // while "> =" gives 11300.
                if (this.peekChar(1) == 61) {
                    this.readChar();
                    this.tokenType = 11600;
                } else {
                    this.tokenType = 11300;
                }
            } else if (this.lookahead == 60) {
                if (this.peekChar(1) == 61) {
                    this.readChar();
                    this.tokenType = 11700;
                } else {
                    this.tokenType = 11500;
                }
            } else if (this.lookahead == 61) {
                if (this.peekChar(1) == 61) {
                    this.readChar();
                    this.tokenType = 11100;
                } else {
                    this.tokenType = 11900;
                }
            } else if (this.lookahead == 33) {
                if (this.peekChar(1) == 61) {
                    this.readChar();
                    this.tokenType = 11200;
                } else {
                    this.tokenType = 11800;
                }
            } else if (this.lookahead == 124 && this.peekChar(1) == 124) {
                this.readChar();
                this.tokenType = 11000;
            } else if (this.lookahead == 38 && this.peekChar(1) == 38) {
                this.readChar();
                this.tokenType = 10900;
            } else {
                // Any other character, such as '(' or ';', is returned as its own character code,
                // e.g. 40 for '('.
                this.tokenType = this.lookahead;
            }
            this.lookahead = this.readChar();
        }
        return this.tokenType;
    }
}
