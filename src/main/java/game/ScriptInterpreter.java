/*
 * Line-based script interpreter over a TextBuffer: run executes a range of lines, and each
 * statement is dispatched on its first token and checked to end its line. Expressions are parsed
 * by precedence into ValueNode trees and evaluated at once; names resolve in locals, then globals,
 * then the host ScriptEngine, which also serves unknown functions and indexed or undeclared
 * assignments. define stores user functions as line ranges, and callFunction runs them, saving and
 * restoring interpreter state around the call. source must be set before run, and return unwinds
 * by throwing the shared returnSignal.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

public final class ScriptInterpreter {

	public TextBuffer source;
	public Object returnValue;

	private ScriptEngine host;
	private ScriptLexer lexer = new ScriptLexer();
	private Hashtable globals = new Hashtable();
	/**
	 * The same table as globals outside a function; define compares the two to reject nested
	 * definitions.
	 */
	private Hashtable locals = globals;
	private Hashtable functions = new Hashtable();
	private int line;
	/**
	 * Inclusive index of the last line the current body may execute.
	 */
	private int last;
	/**
	 * Most recent token from next(); the parsing methods leave it on the first token they have not
	 * consumed.
	 */
	private int tok;
	// thrown by "return", caught by the nearest callFunction or run
	private final ScriptException returnSignal = new ScriptException("return");

	public ScriptInterpreter(ScriptEngine host) {
		this.host = host;
	}

	/**
	 * Clears variables only; entries in functions remain from earlier runs.
	 */
	public final void prepare() {
		globals = new Hashtable();
		locals = globals;
		returnValue = null;
	}

	/**
	 * Returns the value of a top-level return, or else returnValue as it stands, which is null
	 * after prepare.
	 */
	public final Object run(int from, int to) throws ScriptException {
		line = from;
		last = to;
		body();
		return returnValue;
	}

	// runs the lines up to last; true when a return ended them
	private boolean body() throws ScriptException {
		try {
			// Running past last gives 9200; any block-end token at this level, such as a stray
			// endif, is an error.
			if (block() != 9200) {
				throw error("Unexpected token");
			}
			return false;
		} catch (ScriptException e) {
			if (e != returnSignal) {
				throw e;
			}
			return true;
		}
	}

	public final Object callFunction(String name, Vector args) throws ScriptException {
		// Each entry holds {header line, endfunc line, parameter names}.
		Object[] func = (Object[]) functions.get(name);
		if (func == null) {
			try {
				return host.invokeExternal(name, args);
			} catch (ScriptEndException e) {
				throw e;
			} catch (ScriptException e) {
				throw error(e.getMessage());
			} catch (Exception e) {
				throw error(name + ": " + e.toString());
			}
		}
		Vector params = (Vector) func[2];
		if (args.size() != params.size()) {
			throw error("Wrong number of arguments for " + name);
		}
		// The callee gets its own locals and lexer. The caller's line, range, token and text
		// cursor are restored afterwards, so the caller resumes parsing its own line right after
		// the call.
		Hashtable oldLocals = locals;
		ScriptLexer oldLexer = lexer;
		int oldLine = line;
		int oldLast = last;
		int oldTok = tok;
		Object result = null;
		locals = new Hashtable();
		for (int i = 0; i < params.size(); i++) {
			locals.put(params.elementAt(i), args.elementAt(i));
		}
		lexer = new ScriptLexer();
		line = ((Integer) func[0]).intValue() + 1;
		last = ((Integer) func[1]).intValue() - 1;
		try {
			// Only a return sets the result, so a function that ends without one yields null;
			// returnValue is cleared so the caller does not see it.
			if (body()) {
				result = returnValue;
				returnValue = null;
			}
		} finally {
			locals = oldLocals;
			lexer = oldLexer;
			line = oldLine;
			last = oldLast;
			tok = oldTok;
			source.setCursor(oldLine);
		}
		return result;
	}

	private ScriptException error(String message) {
		// Line indexes are 0-based, so the message shows line + 1.
		return new ScriptException(message + " at line " + (line + 1) + ": " + source.lineAt(line));
	}

	private int next() {
		return tok = lexer.nextToken();
	}

	/**
	 * Points the text buffer at the line, feeds that line to the lexer and returns its first
	 * token.
	 */
	private int first(int lineIndex) {
		source.setCursor(lineIndex);
		lexer.setSource(source.current());
		return next();
	}

	// runs statements until a block end (endif, else, elseif, endwhile, endfunc) or the last line (9200)
	private int block() throws ScriptException {
		// Statements advance line themselves; a block-end token is returned with line still on it,
		// so the caller can handle that line.
		while (line <= last) {
			int t = first(line);
			if (t == 9800 || t == 9850 || t == 9855 || t == 10200 || t == 10000) {
				return t;
			}
			statement(t);
		}
		return 9200;
	}

	private void statement(int t) throws ScriptException {
		switch (t) {
		case 10300:
		case 10400:
			declare(t);
			break;
		case 9000:
		case 9650:
			assign(t);
			break;
		case 9600:
			call();
			break;
		case 9700:
			doIf();
			// if, while and function definitions move line past their own ends, so they skip the
			// end-of-line check below.
			return;
		case 10100:
			doWhile();
			return;
		case 9900:
			define();
			return;
		case 10450:
		case 10455:
			next();
			// Sets returnValue first; 10455 then ends the whole script with ScriptEndException,
			// while 10450 unwinds only to the nearest body.
			returnValue = eval(expr(1));
			if (tok != 9300) {
				throw error("Expected end of line");
			}
			if (t == 10455) {
				throw new ScriptEndException();
			}
			throw returnSignal;
		// An empty line.
		case 9300:
			break;
		default:
			throw error("Syntax error");
		}
		if (tok != 9300) {
			throw error("Expected end of line");
		}
		line++;
	}

	private void declare(int type) throws ScriptException {
		// Declares comma-separated names in the current scope. Without an initializer an integer
		// starts at 0 and a string at "", and any initializer must match that type.
		do {
			if (next() != 9000) {
				throw error("Expected name");
			}
			String name = (String) lexer.tokenValue;
			// Redeclaring a name in the same scope fails, though a local may shadow a global.
			if (locals.containsKey(name)) {
				throw error("Already defined: " + name);
			}
			Object value = type == 10300 ? (Object) new Integer(0) : "";
			if (next() == 11900) {
				next();
				value = typed(eval(expr(1)), value);
			}
			locals.put(name, value);
		} while (tok == 44);
	}

	private void assign(int t) throws ScriptException {
		String name = (String) lexer.tokenValue;
		Object index = null;
		if (t == 9650) {
			// The two next() calls step onto '[' and then onto the index expression.
			next();
			next();
			index = eval(expr(1));
			if (tok != 93) {
				throw error("Expected ]");
			}
		}
		if (next() != 11900) {
			throw error("Expected =");
		}
		next();
		Object value = eval(expr(1));
		// Locals take priority over globals; an indexed target or a name declared in neither goes
		// to the host.
		Hashtable table = locals.containsKey(name) ? locals : globals.containsKey(name) ? globals : null;
		if (index != null || table == null) {
			try {
				host.setExternal(name, value, index);
			} catch (ScriptException e) {
				throw error(e.getMessage());
			}
		} else {
			table.put(name, typed(value, table.get(name)));
		}
	}

	private Object typed(Object value, Object old) throws ScriptException {
		// A string may only replace a string and anything else only a non-string, e.g. assigning
		// "a" to an integer variable fails; null is always rejected.
		if (value == null || (value instanceof String) != (old instanceof String)) {
			throw error("Incompatible types");
		}
		return value;
	}

	private Object call() throws ScriptException {
		String name = (String) lexer.tokenValue;
		Vector args = new Vector();
		// Steps onto '(' and then onto the first argument or ')'; the last next() moves past ')'.
		next();
		if (next() != 41) {
			for (;;) {
				args.addElement(eval(expr(1)));
				if (tok == 41) {
					break;
				}
				if (tok != 44) {
					throw error("Expected , or )");
				}
				next();
			}
		}
		next();
		return callFunction(name, args);
	}

	private void doIf() throws ScriptException {
		int start = line;
		for (;;) {
			next();
			// Any non-zero integer is true, and the then keyword (9875) is optional.
			boolean yes = intOf(eval(expr(1))) != 0;
			if (tok == 9875) {
				next();
			}
			// Tokens left on the line make this a one-line if: the rest runs as a statement, or
			// the line is skipped.
			if (tok != 9300) {
				if (yes) {
					statement(tok);
				} else {
					line++;
				}
				return;
			}
			int t;
			if (yes) {
				line++;
				// After a true branch, an else or elseif is skipped through to the matching endif.
				t = block();
				if (t == 9850 || t == 9855) {
					t = skip(true, false);
				}
			} else {
				t = skip(true, true);
				if (t == 9855) {
					// An elseif: line now sits on it, and the loop reads its condition from the
					// rest of that line.
					continue;
				}
				if (t == 9850) {
					line++;
					t = block();
				}
			}
			if (t != 9800) {
				if (t == 9200) {
					// When the script ran out, the error points at the if line rather than past
					// the end.
					line = start;
				}
				throw error("Missing endif");
			}
			line++;
			return;
		}
	}

	private void doWhile() throws ScriptException {
		int start = line;
		for (;;) {
			next();
			// The condition is read again from the while line on each pass; once it is false, the
			// body is skipped to its endwhile.
			if (intOf(eval(expr(1))) == 0) {
				break;
			}
			if (tok != 9300) {
				throw error("Expected end of line");
			}
			line++;
			if (block() != 10200) {
				line = start;
				throw error("Missing endwhile");
			}
			// Reloads the while line so the next pass reads the condition again.
			first(line = start);
		}
		if (tok != 9300) {
			throw error("Expected end of line");
		}
		skip(false, false);
		line++;
	}

	private void define() throws ScriptException {
		// Definitions are allowed only at top level.
		if (locals != globals) {
			throw error("Nested func");
		}
		if (next() != 9600) {
			throw error("Expected function name");
		}
		String name = (String) lexer.tokenValue;
		Vector params = new Vector();
		next();
		if (next() != 41) {
			for (;;) {
				// Each parameter needs a type keyword before its name; only the names are kept, so
				// arguments are not type-checked on call.
				if ((tok != 10300 && tok != 10400) || next() != 9000) {
					throw error("Expected parameter");
				}
				params.addElement(lexer.tokenValue);
				if (next() == 41) {
					break;
				}
				if (tok != 44) {
					throw error("Expected , or )");
				}
				next();
			}
		}
		int start = line;
		// The body is only scanned here, up to the first endfunc line; it runs later through
		// callFunction.
		while (++line <= last && first(line) != 10000) {
		}
		if (line > last) {
			line = start;
			throw error("Missing endfunc");
		}
		functions.put(name, new Object[] { new Integer(start), new Integer(line), params });
		line++;
	}

	// moves line to the matching endif/endwhile (or else/elseif when stopAtElse) and returns its token
	private int skip(boolean isIf, boolean stopAtElse) throws ScriptException {
		int from = line;
		// Counts nested block-form ifs (via blockIf) or whiles so the matching end is found; when
		// stopAtElse is set, an else or elseif at depth 0 also stops the scan.
		int depth = 0;
		while (++line <= last) {
			int t = first(line);
			if (isIf ? t == 9700 && blockIf() : t == 10100) {
				depth++;
			} else if (t == (isIf ? 9800 : 10200)) {
				if (depth-- == 0) {
					return t;
				}
			} else if (stopAtElse && depth == 0 && (t == 9850 || t == 9855)) {
				return t;
			}
		}
		// Restores line so the error names the opening line.
		line = from;
		throw error(isIf ? "Missing endif" : "Missing endwhile");
	}

	private boolean blockIf() {
		// Scans the rest of an if line. value is true after a complete operand (name, literal, ')'
		// or ']') and depth tracks brackets. "if x > 0 then" ends with no statement, so it is a
		// block if; in "if x > 0 y = 1" the name y follows the operand 0, so it is a one-line if.
		boolean then = false;
		boolean value = false;
		int depth = 0;
		while (next() != 9300) {
			// a statement after then, or right after a whole operand of the condition: a one-line if
			if (then || value && depth == 0 && priority(tok) == 0 && tok != 9875) {
				return false;
			}
			then = tok == 9875;
			depth += tok == 40 || tok == 91 ? 1 : tok == 41 || tok == 93 ? -1 : 0;
			value = tok == 9000 || tok == 9100 || tok == 9500 || tok == 41 || tok == 93;
		}
		return true;
	}

	/**
	 * Binding strength of the binary operators, where higher binds tighter: 1 for or, 2 for and, 5
	 * for comparisons, 10 for + and -, 20 for *, / and remainder; 0 marks a token that ends an
	 * expression.
	 */
	private static int priority(int t) {
		switch (t) {
		case 11000:
			return 1;
		case 10900:
			return 2;
		case 11100:
		case 11200:
		case 11300:
		case 11500:
		case 11600:
		case 11700:
			return 5;
		case 10500:
		case 10600:
			return 10;
		case 10700:
		case 10800:
		case 10850:
			return 20;
		}
		return 0;
	}

	// parses from the current token; leaves tok on the token after the expression
	private ValueNode expr(int min) throws ScriptException {
		ValueNode left = operand();
		int p;
		// The right side only takes operators of strictly higher priority, so equal priorities
		// group to the left: 8 - 3 - 2 parses as (8 - 3) - 2 = 3, and 2 + 3 * 4 as 2 + (3 * 4) =
		// 14.
		while ((p = priority(tok)) >= min && p > 0) {
			ValueNode node = new ValueNode();
			node.type = ValueNode.KIND_OPERATOR;
			node.value = new Integer(tok);
			next();
			node.left = left;
			node.right = expr(p + 1);
			left.parent = node;
			node.right.parent = node;
			left = node;
		}
		return left;
	}

	private ValueNode operand() throws ScriptException {
		Object value;
		String name;
		switch (tok) {
		// Literal tokens carry their value in the lexer.
		case 9100:
		case 9500:
			value = lexer.tokenValue;
			next();
			break;
		case 9000:
			name = (String) lexer.tokenValue;
			value = locals.get(name);
			// Declared variables are never null because typed rejects null, so null here means the
			// name is undeclared and the host is asked.
			if (value == null) {
				value = globals.get(name);
			}
			if (value == null) {
				value = external(name, null);
			}
			next();
			break;
		case 9650:
			name = (String) lexer.tokenValue;
			next();
			next();
			Object index = eval(expr(1));
			if (tok != 93) {
				throw error("Expected ]");
			}
			value = external(name, index);
			next();
			break;
		case 9600:
			value = call();
			break;
		case 40:
			next();
			value = eval(expr(1));
			if (tok != 41) {
				throw error("Expected )");
			}
			next();
			break;
		case 10600:
			next();
			// Unary minus and not take a single operand, so they bind tighter than any binary
			// operator: -a * b is (-a) * b.
			value = new Integer(-intOf(eval(operand())));
			break;
		case 11800:
			next();
			value = new Integer(intOf(eval(operand())) == 0 ? 1 : 0);
			break;
		default:
			throw error("Syntax error");
		}
		ValueNode node = new ValueNode();
		node.type = ValueNode.KIND_VALUE;
		node.value = value;
		return node;
	}

	private Object external(String name, Object index) throws ScriptException {
		try {
			return host.callExternal(name, index);
		} catch (ScriptException e) {
			throw error(e.getMessage());
		}
	}

	private int intOf(Object value) throws ScriptException {
		if (!(value instanceof Integer)) {
			throw error("Integer expected");
		}
		return ((Integer) value).intValue();
	}

	private Object eval(ValueNode node) throws ScriptException {
		// Values were already evaluated during parsing. Operator nodes evaluate both sides before
		// applying, so and and or never short-circuit, and a division by zero on the right fails
		// even when the left side decides the result.
		if (node.type == ValueNode.KIND_VALUE) {
			return node.value;
		}
		Object a = eval(node.left);
		Object b = eval(node.right);
		int op = ((Integer) node.value).intValue();
		// + concatenates when either side is a string, e.g. "hp" + 5 gives "hp5"; otherwise it
		// adds integers.
		if (op == 10500 && (a instanceof String || b instanceof String)) {
			return new StringBuffer().append(a).append(b).toString();
		}
		int c = 0;
		// Comparisons order two strings lexicographically and otherwise require two integers; each
		// gives 1 or 0.
		if (a instanceof String && b instanceof String && priority(op) == 5) {
			c = ((String) a).compareTo((String) b);
		} else if (priority(op) == 5) {
			int x = intOf(a);
			int y = intOf(b);
			c = x < y ? -1 : x > y ? 1 : 0;
		}
		switch (op) {
		case 11100:
			return new Integer(c == 0 ? 1 : 0);
		case 11200:
			return new Integer(c != 0 ? 1 : 0);
		case 11300:
			return new Integer(c > 0 ? 1 : 0);
		case 11500:
			return new Integer(c < 0 ? 1 : 0);
		case 11600:
			return new Integer(c >= 0 ? 1 : 0);
		case 11700:
			return new Integer(c <= 0 ? 1 : 0);
		}
		int x = intOf(a);
		int y = intOf(b);
		switch (op) {
		case 11000:
			return new Integer(x != 0 || y != 0 ? 1 : 0);
		case 10900:
			return new Integer(x != 0 && y != 0 ? 1 : 0);
		case 10500:
			return new Integer(x + y);
		case 10600:
			return new Integer(x - y);
		case 10700:
			return new Integer(x * y);
		case 10800:
			// Division truncates toward zero, e.g. -7 / 2 is -3; the last case is the remainder,
			// which keeps the sign of the left side.
			if (y == 0) {
				throw error("Division by zero");
			}
			return new Integer(x / y);
		default:
			if (y == 0) {
				throw error("Division by zero");
			}
			return new Integer(x % y);
		}
	}
}
