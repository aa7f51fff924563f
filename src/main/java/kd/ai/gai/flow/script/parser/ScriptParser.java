/*
 * Turns script text into nested statements by reading the input whole, tokenizing it on demand and
 * grouping tokens by recursion. nextToken classifies the next character as a bracket, string,
 * number, name or run of signs, with one token of pushback. readStatements gathers tokens into a
 * buffer, or into a part opened by a keyword that has its own builder, and hands finished lists to
 * the engine's builders; readGroup recurses into readStatements for each bracket. The fields line,
 * column and last are shared state holding where the current token starts and what came before it,
 * which error messages and member-name reading depend on. read must run first because it creates
 * the reader every other step uses.
 */
package kd.ai.gai.flow.script.parser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import kd.ai.gai.flow.script.LifeScriptContext;
import kd.ai.gai.flow.script.LifeScriptEngine;
import kd.ai.gai.flow.script.Util;
import kd.ai.gai.flow.script.core.NotExpression;
import kd.ai.gai.flow.script.core.Operator;
import kd.ai.gai.flow.script.core.QName;
import kd.ai.gai.flow.script.core.Statement;
import kd.ai.gai.flow.script.core.StatementBuilder;
import kd.ai.gai.flow.script.core.StatementEnd;
import kd.ai.gai.flow.script.core.StatementStart;
import kd.ai.gai.flow.script.core.VarDeclare;
import kd.ai.gai.flow.script.feature.control.advanced.Debug;
import kd.ai.gai.flow.script.feature.control.advanced.FunctionProxy;
import kd.ai.gai.flow.script.statement.Arguments;
import kd.ai.gai.flow.script.statement.Block;
import kd.ai.gai.flow.script.util.DummyIdentifier;
import kd.ai.gai.flow.script.util.Numeric;
import kd.ai.gai.flow.script.util.Symbol;

/**
 * Reads a script into statements of elements and analyzes them.
 * <ul>
 * <li>Elements: numbers ({@code 12}, {@code 0.32}, {@code 1e3}, {@code 1秒} = 1000 ms), strings in
 * '..' or ".." with JSON escapes, names (looked up as Util.get does; after '.' a name stands for
 * itself), and runs of signs split into the longest names the engine has registered.</li>
 * <li>The engine's default terminator (';') ends a statement, built by the engine's statement
 * builder. {@code {..}}, {@code (..)} and {@code [..]} are one element each, built by the builder
 * the engine has for the closing '}', ')' or ']' over their statements; in parentheses and brackets
 * without ';' the elements of the one statement are the elements.</li>
 * <li>A call, {@code f(..)} or {@code a.b.f(..)}, is one element: a statement of the callee and its
 * {@code (..)}.</li>
 * <li>A StatementStart with a builder of its own (try, catch, ...) reads a part up to its first
 * braced block, the next such keyword or the end of the statement; the part's builder makes one
 * element of the statement. After such a block the statement ends unless another such keyword
 * follows.</li>
 * <li>A declaration ({@code function name(..) {..}}) ends with its body.</li>
 * </ul>
 */
public class ScriptParser {

    /**
     * Marker token for the end of the text, compared by identity, so it cannot equal any element
     * the engine returns.
     */
    private static final Object EOF = new Object();
    /**
     * Upper bound for integer literals kept as Long; larger ones become BigDecimal.
     */
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private final LifeScriptEngine engine;
    private final Reader in;
    private final String resId;
    private final Map<String, Object> context;
    /**
     * Created by read and null before it.
     */
    private ScriptReader reader;
    /**
     * The token nextToken returned last; readName checks it to tell a member name after '.'.
     */
    private Object last;
    /**
     * One token of pushback used to look ahead after a part's block; null means nothing is pushed.
     */
    private Object pushed;
    /**
     * line and column mark where the current token starts; the pushed pair restores that position
     * when the pushed token is read again.
     */
    private int line, column, pushedLine, pushedColumn;

    public ScriptParser(LifeScriptEngine engine, Reader reader, Map<String, Object> context) {
        this(engine, reader, null, context);
    }

    public ScriptParser(LifeScriptEngine engine, Reader reader, String resId, Map<String, Object> context) {
        this.engine = engine;
        this.in = reader;
        this.resId = resId;
        this.context = context;
    }

    public Program parse() throws ScriptException {
        // read fills reader, so getText below sees the whole text, and analyze turns the block
        // into the program's tree.
        Block block = read();
        return new Program(engine, resId, reader.getText(), block.analyze(), context);
    }

    /**
     * The value of the text, such as a JSON text.
     */
    public Object parseJson() throws ScriptException {
        // Analyzed and evaluated at once in a new LifeScriptContext, with no Program attached.
        return Util.eval(new LifeScriptContext(false), read().analyze());
    }

    /**
     * The statements, not analyzed.
     */
    public Object parseOnly() throws ScriptException {
        return read();
    }

    private Block read() throws ScriptException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            // The whole input is read into memory first, so the reader can look ahead freely
            // within a string.
            for (int n; (n = in.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            // The IOException is kept as the cause.
            throw (ScriptException) new ScriptException(e.getMessage()).initCause(e);
        }
        reader = new ScriptReader(sb.toString());
        // The top level closes only at the end of the text (0); its split flag is not used
        // afterwards.
        List<Object> statements = readStatements((char) 0, new boolean[1]);
        return new Block(engine, context, 1, 1, null, statements, true);
    }

    /**
     * Reads statements up to the closing character (0: the end of the text). split[0] tells
     * whether a terminator was read; in parentheses and brackets empty statements are kept then.
     */
    private List<Object> readStatements(char closer, boolean[] split) throws ScriptException {
        List<Object> statements = new ArrayList<Object>();
        StatementEnd end = engine.getStatementEnd();
        boolean keepEmpty = closer == ')' || closer == ']';
        List<Object> buffer = new ArrayList<Object>();
        List<Object> part = null;
        // sl and sc hold the start of the current statement; pl and pc hold the start of the
        // current part.
        int sl = 0, sc = 0, pl = 0, pc = 0;
        for (;;) {
            Object token = nextToken();
            // The position is taken from the first token of a statement, so errors and built
            // statements point at its beginning.
            if (buffer.isEmpty() && part == null) {
                sl = line;
                sc = column;
            }
            // Any closing bracket or EOF ends this level, and it must match the closer this call
            // was started for.
            if (token == EOF || token instanceof Character && ")]}".indexOf((Character) token) >= 0) {
                // For example, inside readGroup('(') a '}' fails with "')' is expected"; at the
                // top level EOF is fine, but a stray ')' gives "')' is unexpected".
                if (token == EOF ? closer != 0 : !token.equals(closer)) {
                    throw error(closer == 0 ? "'" + token + "' is unexpected" : "'" + closer + "' is expected");
                }
                closePart(buffer, part, pl, pc, null);
                // A last empty statement is kept only in () or [] after a ';': '(a;)' gives two
                // statements, the second empty, while '()' gives none.
                endStatement(statements, buffer, sl, sc, null, keepEmpty && split[0]);
                return statements;
            }
            // An identity test: only the engine's own terminator object ends a statement.
            if (token == end) {
                closePart(buffer, part, pl, pc, end);
                part = null;
                // In () and [] an empty statement is kept, so '(;a)' starts with an empty
                // statement; in '{;a}' it is dropped.
                endStatement(statements, buffer, sl, sc, end, keepEmpty);
                split[0] = true;
                continue;
            }
            // A keyword with a builder closes any open part, using itself as the terminator when
            // it is a StatementEnd, and then starts a new part.
            if (isPartStart(token)) {
                closePart(buffer, part, pl, pc, token instanceof StatementEnd ? (StatementEnd) token : null);
                part = new ArrayList<Object>();
                part.add(token);
                pl = line;
                pc = column;
                continue;
            }
            // An opening bracket is read as one group element by recursion.
            Object element = token instanceof Character ? readGroup((Character) token) : token;
            List<Object> target = part != null ? part : buffer;
            // Only a '(' after something callable becomes a call; call removes the callee elements
            // from target, so element takes their place.
            if (Character.valueOf('(').equals(token) && isCallee(target)) {
                element = call(target, (Statement) element);
            }
            // The element added is whatever FunctionProxy.preHandle returns for it.
            target.add(FunctionProxy.preHandle(context, target, element));
            // buffer.get(0) cannot fail here, because with no part open the element was just added
            // to buffer.
            if (part == null && element instanceof Block && buffer.get(0) instanceof VarDeclare) {
                // a declaration (function name(..) {..}) ends with its body
                endStatement(statements, buffer, sl, sc, null, false);
            } else if (part != null && element instanceof Block) {
                // A part ends with its first braced block. The next token is peeked to see whether
                // another keyword part continues the same statement.
                closePart(buffer, part, pl, pc, null);
                part = null;
                Object next = nextToken();
                // Pushed back so the loop reads it again at its own position.
                push(next);
                if (!isPartStart(next)) {
                    endStatement(statements, buffer, sl, sc, null, false);
                }
            }
        }
    }

    /**
     * Only keywords that carry a builder open parts; other keywords are plain elements.
     */
    private static boolean isPartStart(Object token) {
        return token instanceof StatementStart && ((StatementStart) token).getStatementBuilder() != null;
    }

    /**
     * Whether the last element is called by a '(' group after it: a name, a member a.b, a value or a
     * call; not an operator, a keyword, a group, a name that stands for itself or a declared name.
     */
    private boolean isCallee(List<Object> target) {
        int n = target.size();
        Object last = n == 0 ? null : target.get(n - 1);
        if (last instanceof QName) {
            // A QName stands for itself, so it is callable only as a member after '.', as b in
            // a.b(..); a bare one is not.
            return n > 1 && target.get(n - 2) == engine.get(".");
        }
        return last != null && !(last instanceof Operator || last instanceof DummyIdentifier
                || last instanceof NotExpression || last instanceof StatementStart || last instanceof Arguments
                || last instanceof Block);
    }

    /**
     * The callee, with the members before it, and the arguments become one statement.
     */
    private Object call(List<Object> target, Statement args) throws ScriptException {
        int from = target.size() - 1;
        // Walks back over '.' and name pairs: for [x, =, a, ., b, ., f] from goes 6, 4, 2 and
        // stops at a, because '=' is not '.'.
        while (from >= 2 && target.get(from - 1) == engine.get(".")) {
            from -= 2;
        }
        // subList is a view, so clearing it removes the callee from target; the caller then adds
        // the built call in its place.
        List<Object> callee = target.subList(from, target.size());
        List<Object> elements = new ArrayList<Object>(callee);
        elements.add(args);
        callee.clear();
        // The call statement takes the position of its argument group.
        return engine.getStatementBuilder().build(engine, context, args.line(), args.column(), null, elements, false);
    }

    private void closePart(List<Object> buffer, List<Object> part, int line, int column, StatementEnd terminator)
            throws ScriptException {
        if (part != null) {
            StatementStart start = (StatementStart) part.get(0);
            // The part is built at its own start position by its keyword's builder and becomes one
            // element of the enclosing statement.
            buffer.add(start.getStatementBuilder().build(engine, context, line, column, terminator, part, false));
        }
    }

    private void endStatement(List<Object> statements, List<Object> buffer, int line, int column,
            StatementEnd terminator, boolean keepEmpty) throws ScriptException {
        // Empty statements are dropped unless keepEmpty asks for them.
        if (buffer.isEmpty() && !keepEmpty) {
            return;
        }
        // A copy is passed because buffer is cleared and reused for the next statement.
        statements.add(engine.getStatementBuilder().build(engine, context, line, column, terminator,
                new ArrayList<Object>(buffer), false));
        buffer.clear();
    }

    private Object readGroup(char open) throws ScriptException {
        int l = line, c = column;
        // Only opening brackets reach here, since closing ones end readStatements first; so
        // anything but '(' and '[' is '{'.
        char closer = open == '(' ? ')' : open == '[' ? ']' : '}';
        boolean[] split = new boolean[1];
        List<Object> statements = readStatements(closer, split);
        List<Object> elements = statements;
        boolean isBlock = true;
        // Without a ';', a () or [] group with at most one statement is unwrapped to that
        // statement's elements: '(a + b)' gives [a, +, b], not a block, whereas '{..}' always
        // stays a block.
        if (open != '{' && !split[0] && statements.size() <= 1) {
            isBlock = false;
            elements = statements.isEmpty() ? new ArrayList<Object>()
                    : Arrays.asList(((Statement) statements.get(0)).getElements());
        }
        // The closer's registered StatementEnd selects the builder, so each kind of bracket builds
        // its own element.
        StatementEnd terminator = (StatementEnd) engine.get(String.valueOf(closer));
        StatementBuilder builder = (StatementBuilder) engine.getBuilder(terminator);
        return builder.build(engine, context, l, c, terminator, elements, isBlock);
    }

    private void push(Object token) {
        pushed = token;
        pushedLine = line;
        pushedColumn = column;
    }

    private Object nextToken() throws ScriptException {
        // A pushed token comes back with the position it was first read at, not the reader's
        // current one.
        if (pushed != null) {
            Object token = pushed;
            pushed = null;
            line = pushedLine;
            column = pushedColumn;
            return token;
        }
        // Whitespace is skipped before the position is taken, so line and column point at the
        // token itself.
        while (reader.peek() >= 0 && Character.isWhitespace(reader.peek())) {
            reader.next();
        }
        line = reader.getLine();
        column = reader.getColumn();
        int c = reader.peek();
        Object token;
        if (c < 0) {
            token = EOF;
        } else if ("()[]{}".indexOf(c) >= 0) {
            token = reader.next();
        } else if (c == '\'' || c == '"') {
            token = readString();
        } else if (Character.isDigit(c)) {
            token = readNumber();
        } else if (Symbol.isNameStart((char) c)) {
            token = readName();
        } else {
            token = readSign();
        }
        // Pushed tokens skip this step, but last already holds them because push follows right
        // after they were read.
        last = token;
        return token;
    }

    private Object readName() {
        String name = reader.next() + readNameParts();
        Object member = engine.get(".");
        // After the member sign '.', a name becomes a QName and is not looked up: in a.b, b stays
        // the name b.
        if (member != null && last == member) {
            return new QName(name);
        }
        // Any other name is resolved against the context and the engine, and a Debug element is
        // given the reader to build from.
        Object element = Util.get(name, context, engine);
        if (element instanceof Debug) {
            element = ((Debug) element).build(reader);
        }
        return element;
    }

    /**
     * The longest registered name that the signs here start with.
     */
    private Object readSign() throws ScriptException {
        int n = 0;
        // Measures the whole run of sign characters first.
        while (isSign(reader.peek(n))) {
            n++;
        }
        // Then tries prefixes from the longest down: if '==' and '=' are registered but '===' is
        // not, '===' reads '==' and leaves '=' for the next token.
        for (; n > 0; n--) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append((char) reader.peek(i));
            }
            Object element = engine.get(sb.toString());
            if (element != null) {
                for (int i = 0; i < n; i++) {
                    reader.next();
                }
                return element;
            }
        }
        // Not even the first character alone is registered.
        throw error("'" + (char) reader.peek() + "' is unknown");
    }

    private static boolean isSign(int c) {
        // Anything other than space, a digit, a name start, a bracket or a quote counts as a sign,
        // '.' included.
        return c >= 0 && !Character.isWhitespace(c) && !Character.isDigit(c) && !Symbol.isNameStart((char) c)
                && "()[]{}'\"".indexOf(c) < 0;
    }

    private String readString() throws ScriptException {
        char quote = reader.next();
        StringBuilder sb = new StringBuilder();
        for (;;) {
            // Reaching the end before the matching quote is an error; a string in '..' may hold
            // '"' unescaped, and the other way round.
            if (reader.peek() < 0) {
                throw error("the string is not closed");
            }
            char c = reader.next();
            if (c == quote) {
                return sb.toString();
            }
            // A backslash as the last character is kept as is, and the next pass then fails as not
            // closed.
            if (c == '\\' && reader.peek() >= 0) {
                c = reader.next();
                switch (c) {
                case 'n': c = '\n'; break;
                case 't': c = '\t'; break;
                case 'r': c = '\r'; break;
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'u':
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < 4 && reader.peek() >= 0; i++) {
                        hex.append(reader.next());
                    }
                    try {
                        c = (char) Integer.parseInt(hex.toString(), 16);
                    } catch (NumberFormatException e) {
                        throw error("'\\u" + hex + "' is invalid");
                    }
                    break;
                // Any other escaped character is kept as itself, so a backslash before a quote, a
                // slash or a backslash yields that character.
                default:
                    break;
                }
            }
            sb.append(c);
        }
    }

    private Object readNumber() throws ScriptException {
        StringBuilder sb = new StringBuilder();
        digits(sb);
        boolean decimal = false;
        // A '.' counts as a decimal point only when a digit follows it; in 1.x the '.' is left as
        // a sign.
        if (reader.peek() == '.' && isDigit(reader.peek(1))) {
            sb.append(reader.next());
            digits(sb);
            decimal = true;
        }
        int e = reader.peek();
        // An exponent needs a digit right after 'e' or after its sign; otherwise, as in 2e, the
        // 'e' is read as a unit and fails as unknown.
        if ((e == 'e' || e == 'E')
                && (isDigit(reader.peek(1)) || "+-".indexOf(reader.peek(1)) >= 0 && isDigit(reader.peek(2)))) {
            // Appends the 'e' and then either the sign or the first digit.
            sb.append(reader.next()).append(reader.next());
            digits(sb);
            decimal = true;
        }
        Object value;
        if (decimal) {
            value = new BigDecimal(sb.toString());
        } else {
            BigInteger i = new BigInteger(sb.toString());
            // Integers take the smallest type: 12 is an Integer, 3000000000 (bitLength 32) is a
            // Long, and 10000000000000000000 is above Long.MAX_VALUE and becomes a BigDecimal.
            value = i.bitLength() < 32 ? (Object) i.intValue()
                    : i.compareTo(LONG_MAX) <= 0 ? (Object) i.longValue() : new BigDecimal(i);
        }
        // A name right after the digits is a unit, and only 秒 is known; it multiplies by 1000, so
        // 2秒 is 2000 and 1.5秒 is the BigDecimal 1500.0.
        if (reader.peek() >= 0 && Symbol.isNameStart((char) reader.peek())) {
            String unit = readNameParts();
            if (!"秒".equals(unit)) {
                throw error("the unit '" + unit + "' is unknown");
            }
            value = Numeric.calc('*', value, 1000);
        }
        return value;
    }

    private String readNameParts() {
        StringBuilder sb = new StringBuilder();
        // Reads only letters, digits and '_': '@' and '#' can start a name but cannot continue it.
        while (reader.peek() >= 0 && Symbol.isNamePart((char) reader.peek())) {
            sb.append(reader.next());
        }
        return sb.toString();
    }

    private void digits(StringBuilder sb) {
        while (isDigit(reader.peek())) {
            sb.append(reader.next());
        }
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private ScriptException error(String message) {
        // The position is that of the current token, as nextToken set it.
        return new ScriptException(message + " (line " + line + ", column " + column + ")", null, line, column);
    }
}
