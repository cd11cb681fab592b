/*
 * Lexer for Java SE 8 source text, written after chapter 3 ("Lexical Structure") of the Java
 * Language Specification, Java SE 8 edition. It is used only to mark up code samples in the
 * generated documentation (LexicalJavaCodeTokenizer and the markers), so it keeps every
 * character of the input: white space and comments are sent to the hidden channel, not skipped.
 *
 * The token numbering is part of the contract with TokenMarkerProvider. ANTLR numbers token
 * rules in the order they are defined (fragments get no number), so:
 *   1 - 50    the 50 keywords of JLS 3.9, in alphabetical order (ABSTRACT=1 ... WHILE=50);
 *   51 - 105  literals, separators, operators, identifier, '@', '...' and white space
 *             (exactly 55 rules);
 *   106       COMMENT ( traditional comment )
 *   107       LINE_COMMENT ( end-of-line comment )
 * Do not add, remove or reorder rules above LINE_COMMENT without updating TokenMarkerProvider.
 *
 * Unicode escapes (JLS 3.3) are not translated before lexing; they are accepted only inside
 * character and string literals.
 */
lexer grammar Java8Lexer;

// ---- Keywords (JLS 3.9): types 1 - 50 ----------------------------------------------------

ABSTRACT     : 'abstract' ;
ASSERT       : 'assert' ;
BOOLEAN      : 'boolean' ;
BREAK        : 'break' ;
BYTE         : 'byte' ;
CASE         : 'case' ;
CATCH        : 'catch' ;
CHAR         : 'char' ;
CLASS        : 'class' ;
CONST        : 'const' ;
CONTINUE     : 'continue' ;
DEFAULT      : 'default' ;
DO           : 'do' ;
DOUBLE       : 'double' ;
ELSE         : 'else' ;
ENUM         : 'enum' ;
EXTENDS      : 'extends' ;
FINAL        : 'final' ;
FINALLY      : 'finally' ;
FLOAT        : 'float' ;
FOR          : 'for' ;
GOTO         : 'goto' ;
IF           : 'if' ;
IMPLEMENTS   : 'implements' ;
IMPORT       : 'import' ;
INSTANCEOF   : 'instanceof' ;
INT          : 'int' ;
INTERFACE    : 'interface' ;
LONG         : 'long' ;
NATIVE       : 'native' ;
NEW          : 'new' ;
PACKAGE      : 'package' ;
PRIVATE      : 'private' ;
PROTECTED    : 'protected' ;
PUBLIC       : 'public' ;
RETURN       : 'return' ;
SHORT        : 'short' ;
STATIC       : 'static' ;
STRICTFP     : 'strictfp' ;
SUPER        : 'super' ;
SWITCH       : 'switch' ;
SYNCHRONIZED : 'synchronized' ;
THIS         : 'this' ;
THROW        : 'throw' ;
THROWS       : 'throws' ;
TRANSIENT    : 'transient' ;
TRY          : 'try' ;
VOID         : 'void' ;
VOLATILE     : 'volatile' ;
WHILE        : 'while' ;

// ---- Literals (JLS 3.10): types 51 - 56 ---------------------------------------------------

IntegerLiteral
    : ( DecimalNumeral | HexNumeral | OctalNumeral | BinaryNumeral ) [lL]?
    ;

FloatingPointLiteral
    : DecimalFloatingPoint
    | HexadecimalFloatingPoint
    ;

BooleanLiteral
    : 'true'
    | 'false'
    ;

CharacterLiteral
    : '\'' ( ~['\\\r\n] | EscapeSequence ) '\''
    ;

StringLiteral
    : '"' ( ~["\\\r\n] | EscapeSequence )* '"'
    ;

NullLiteral
    : 'null'
    ;

// ---- Separators (JLS 3.11): types 57 - 65 -------------------------------------------------

LPAREN    : '(' ;
RPAREN    : ')' ;
LBRACE    : '{' ;
RBRACE    : '}' ;
LBRACK    : '[' ;
RBRACK    : ']' ;
SEMI      : ';' ;
COMMA     : ',' ;
DOT       : '.' ;

// ---- Operators (JLS 3.12): types 66 - 101 -------------------------------------------------
// The shift operators << >> >>> are not tokens of their own: they are read as several '<' or
// '>' tokens, so that the closing brackets of nested type arguments (List<List<T>>) stay
// separate tokens. Their compound assignments are tokens.

ASSIGN         : '=' ;
GT             : '>' ;
LT             : '<' ;
BANG           : '!' ;
TILDE          : '~' ;
QUESTION       : '?' ;
COLON          : ':' ;
ARROW          : '->' ;
COLONCOLON     : '::' ;
EQUAL          : '==' ;
LE             : '<=' ;
GE             : '>=' ;
NOTEQUAL       : '!=' ;
AND            : '&&' ;
OR             : '||' ;
INC            : '++' ;
DEC            : '--' ;
ADD            : '+' ;
SUB            : '-' ;
MUL            : '*' ;
DIV            : '/' ;
BITAND         : '&' ;
BITOR          : '|' ;
CARET          : '^' ;
MOD            : '%' ;
ADD_ASSIGN     : '+=' ;
SUB_ASSIGN     : '-=' ;
MUL_ASSIGN     : '*=' ;
DIV_ASSIGN     : '/=' ;
AND_ASSIGN     : '&=' ;
OR_ASSIGN      : '|=' ;
XOR_ASSIGN     : '^=' ;
MOD_ASSIGN     : '%=' ;
LSHIFT_ASSIGN  : '<<=' ;
RSHIFT_ASSIGN  : '>>=' ;
URSHIFT_ASSIGN : '>>>=' ;

// ---- Identifiers and the remaining tokens: types 102 - 105 --------------------------------

// Defined after the keywords and the boolean and null literals, so that those words, which
// an identifier would match with the same length, keep their own types.
Identifier
    : JavaLetter JavaLetterOrDigit*
    ;

AT       : '@' ;
ELLIPSIS : '...' ;

WS
    : [ \t\r\n\u000C]+ -> channel(HIDDEN)
    ;

// ---- Comments (JLS 3.7): types 106 and 107 ------------------------------------------------

COMMENT
    : '/*' .*? '*/' -> channel(HIDDEN)
    ;

LINE_COMMENT
    : '//' ~[\r\n]* -> channel(HIDDEN)
    ;

// ---- Anything else: type 108 ----------------------------------------------------------------
// A character that starts no Java token (for example '#' or '\' outside a literal, or an
// unterminated literal or comment) becomes a token of its own instead of being dropped, so that
// marked code keeps all of its text.

ERRCHAR
    : .
    ;

// ---- Fragments (no token type) --------------------------------------------------------------

fragment DecimalNumeral
    : '0'
    | [1-9] ( Digits? | '_'+ Digits )
    ;

fragment Digits
    : [0-9] ( [0-9_]* [0-9] )?
    ;

fragment HexNumeral
    : '0' [xX] HexDigits
    ;

fragment HexDigits
    : HexDigit ( ( HexDigit | '_' )* HexDigit )?
    ;

fragment HexDigit
    : [0-9a-fA-F]
    ;

fragment OctalNumeral
    : '0' '_'* [0-7] ( [0-7_]* [0-7] )?
    ;

fragment BinaryNumeral
    : '0' [bB] [01] ( [01_]* [01] )?
    ;

fragment DecimalFloatingPoint
    : Digits '.' Digits? ExponentPart? FloatTypeSuffix?
    | '.' Digits ExponentPart? FloatTypeSuffix?
    | Digits ExponentPart FloatTypeSuffix?
    | Digits ExponentPart? FloatTypeSuffix
    ;

fragment ExponentPart
    : [eE] [+-]? Digits
    ;

fragment FloatTypeSuffix
    : [fFdD]
    ;

fragment HexadecimalFloatingPoint
    : '0' [xX] ( HexDigits '.'? | HexDigits? '.' HexDigits ) [pP] [+-]? Digits FloatTypeSuffix?
    ;

fragment EscapeSequence
    : '\\' [btnfr"'\\]
    | '\\' ( [0-3] [0-7] [0-7] | [0-7] [0-7] | [0-7] )
    | '\\' 'u'+ HexDigit HexDigit HexDigit HexDigit
    ;

// JLS 3.8: a "Java letter" is a character for which Character.isJavaIdentifierStart is true,
// a "Java letter or digit" one for which Character.isJavaIdentifierPart is true. These sets
// follow the same Unicode categories.
fragment JavaLetter
    : [a-zA-Z$_]
    | [\p{L}\p{Nl}\p{Sc}\p{Pc}]
    ;

fragment JavaLetterOrDigit
    : JavaLetter
    | [0-9]
    | [\p{Mn}\p{Mc}\p{Nd}\p{Cf}]
    ;
