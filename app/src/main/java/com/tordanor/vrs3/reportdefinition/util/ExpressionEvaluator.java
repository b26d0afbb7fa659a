/*
 * Evaluates an arithmetic expression over decimal numbers with an operator-precedence algorithm
 * that uses two stacks. The constructor splits the text into tokens and primes the operator stack
 * with an EOL sentinel. getValue then pulls tokens through EvalTokenizer and hands each to
 * processToken, which pushes numbers and applies binaryOp to pending operators whenever precedence
 * allows. Problems are recorded as messages in errorsList rather than thrown. Each instance
 * evaluates once, because the first getValue call consumes the tokenizer and the stacks.
 */
package com.tordanor.vrs3.reportdefinition.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to evaluate expressions passed in /eval(...) syntax. The expression
 * may contain one or more field references prefixed by $, as well as arithmetic
 * operators +, -, *, /, %, parentheses, and exponentiation. An example of a valid
 * expression is $$CurrentRowLevel$0$ - ($$CurrentRowLevel$1$ * 2).
 */

public class ExpressionEvaluator {
	
    private Log log = LogFactory.getLog(ExpressionEvaluator.class);
	
    /**
     * Token type codes; each one is also the index of its row in precTable, so the two must stay
     * in the same order.
     */
    private final int EOL    = 0;
    private final int VALUE  = 1;
    private final int OPAREN = 2;
    private final int CPAREN = 3;
    private final int EXP    = 4;
    private final int MULT   = 5;
    private final int DIV    = 6;
    private final int MOD    = 7;
    private final int PLUS   = 8;
    private final int MINUS  = 9;
    
    private String expression = "";
    private List<String> errorsList = new ArrayList<String>();
    /**
     * Always compared with compareTo rather than equals, so zero of any scale, such as 0.00,
     * counts as zero.
     */
    private final BigDecimal ZERO_BIG_DECIMAL = new BigDecimal("0");
    
    /**
     * Pairs an operator's priority as incoming input with its priority while waiting on the stack;
     * a stacked operator is applied while the incoming value is less than or equal to it.
     */
    private class Precedence {
    	public int inputSymbol;
    	public int topOfStack;

    	public Precedence(int inSymbol, int topSymbol) {
        	inputSymbol = inSymbol;
        	topOfStack = topSymbol;
    	}
	}

    /**
     * EXP's input 6 above its stack 5 makes 2^3^2 group from the right, while MULT, DIV, MOD (3
     * versus 4) and PLUS, MINUS (1 versus 2) group from the left. OPAREN at 100 never forces a
     * reduction; at 0 on the stack it halts every operator except EOL. EOL at -1 is the floor that
     * ends every reduction loop.
     */
    private Precedence[] precTable = {
    		// Type			Input Symbol 	Top of Stack
    		new Precedence(	0, 				-1), 	// EOL  
    		new Precedence(	0, 				0), 	// VALUE  
    		new Precedence(	100, 				0),		// OPAREN
    		new Precedence(	0, 				99),	// CPAREN
    		new Precedence(	6, 				5),		// EXP exponentiation
    		new Precedence(	3, 				4),		// MULT
    		new Precedence(	3, 				4),		// DIV
    		new Precedence( 3, 				4),		// MOD
    		new Precedence(	1, 				2),		// PLUS
    		new Precedence( 1, 				2)		// MINUS
    };

    /**
     * opStack holds Integer type codes of pending operators above the EOL sentinel; postfixStack
     * holds the BigDecimal operands and intermediate results.
     */
    private Stack opStack = new Stack();
    private Stack postfixStack = new Stack();
    private StringTokenizer tokenizer;

    private class Token {
    	public Token() {
        	this(0);
    	}
    	
    	public Token(int t) {
        	this(t, new BigDecimal(0));
    	}
    	
    	public Token(int t, BigDecimal v) {
        	type = t;
        	value = v;
    	}
    	
    	public int getType() {
        	return type;
    	}
    	
    	public BigDecimal getValue() {
        	return value;
    	}
    	
    	private int type;
    	private BigDecimal value;
	}

    private class EvalTokenizer {

		private StringTokenizer tokenizer;
		
		public EvalTokenizer(StringTokenizer tokenizer) {
			this.tokenizer = tokenizer;
		}
		
		/**
		 * Returns the next token, turning the end of input or any operand that is not a decimal
		 * number into EOL, which stops getValue's loop.
		 */
		public Token getToken() {
		    
		    if (!tokenizer.hasMoreTokens()) {
		        return new Token(EOL);
		    }
		    
		    String operand = tokenizer.nextToken();
		    
		    if (operand.equals(" ")) {
		        return getToken();
		    }
		    if (operand.equals("^")) {
		        return new Token(EXP);
		    }
		    if (operand.equals("/")) {
		        return new Token(DIV);
		    }
		    if (operand.equals("%")) {
		        return new Token(MOD);
		    }
		    if (operand.equals("*")) {
		        return new Token(MULT);
		    }
		    if (operand.equals("(")) {
		        return new Token(OPAREN);
		    }
		    if (operand.equals(")")) {
		        return new Token(CPAREN);
		    }
		    if (operand.equals("+")) {
		        return new Token(PLUS);
		    }
		    if (operand.equals("-")) {
		        return new Token(MINUS);
		    }
		    // Anything that is not an operator is parsed as a BigDecimal: "2.5" becomes VALUE 2.5,
		    // "abc" ends the expression silently, and "$x" ends it with a message.
		    BigDecimal theValue;
		    try {
		        theValue = new BigDecimal(operand);
		    } catch (NumberFormatException e) {
		        // only report operands that still look like field references;
		        // any non-numeric operand ends the evaluation
		        if (operand.contains("$")) {
		        	errorsList.add("Non numeric operand evaluating /eval(" + expression + ")");
		        }
		        return new Token(EOL);
		    }
		    return new Token(VALUE, theValue);
		}
	}

	/**
	 * The tokenizer returns delimiters as tokens, so "2*(3+1)" yields 2, *, (, 3, +, 1, ). The EOL
	 * sentinel must be on opStack before any token is processed, since every reduction loop stops
	 * on it.
	 */
	public ExpressionEvaluator(String expression) {
		this.expression = expression;
		tokenizer = new StringTokenizer(expression, "+-*/%^() ", true);
		opStack.push(new Integer(EOL));
	}

	/**
	 * The final EOL token drains every pending operator, leaving the result on top of
	 * postfixStack. For 2+3*4, PLUS and MULT are stacked, then EOL applies 3*4=12 and 2+12=14.
	 */
	public BigDecimal getValue() {
		
		EvalTokenizer evalTokenizer = new EvalTokenizer(tokenizer);
		
		Token lastToken;
		int previousType = EOL;
		do {
		    lastToken = evalTokenizer.getToken();
		    // a minus at the start or after an operator or open parenthesis negates the operand
		    // after it: zero goes in as its left operand and the minus waits on the stack, so the
		    // operator before it is not applied early; 2*-3 gives 2*(0-3)
		    if (lastToken.getType() == MINUS && previousType != VALUE && previousType != CPAREN) {
		        postfixStack.push(new BigDecimal(0));
		        opStack.push(new Integer(MINUS));
		    } else {
		        processToken(lastToken);
		    }
		    previousType = lastToken.getType();
		} while (lastToken.getType() != EOL);
		
		if (postfixStack.isEmpty()) {
			return new BigDecimal(0);
		}
		BigDecimal theResult = (BigDecimal) postfixStack.pop();
		
		return theResult;
	}

	private void processToken(Token lastToken) {
	    
	    int topOp;
	    int lastType = lastToken.getType();
	    
		switch (lastType) {
		    case VALUE:
		    {
				postfixStack.push(lastToken.getValue());
				break;
		    }
		    case CPAREN:
		        // repeatedly do binary operations off the stack 
		        // until (and including) finding 
		        // the opening parenthesis
		        while ((topOp = ((Integer) opStack.peek()).intValue()) != OPAREN && topOp != EOL) {
		            binaryOp(topOp);
		        }
		        if (topOp == OPAREN) {
		            opStack.pop(); // discard the open parenthesis
				} else {
			      	errorsList.add("Missing open parenthesis evaluating /eval(" + expression + ")");
				}
				break;
		    default:
			    // repeatedly do binary operations off the stack while precedence
				// checks out
				while (precTable[lastType].inputSymbol 
					<= precTable[(topOp = ((Integer) opStack.peek()).intValue())].topOfStack) {
					binaryOp(topOp);
				}
				// EOL only drains the stack and is never pushed, so the sentinel stays the only
				// EOL entry.
				if (lastType != EOL) {
					opStack.push(new Integer(lastType));
				}
		}
	}

	/**
	 * Supplies zero when no operand is left, so an operator missing its left operand, as in *3,
	 * takes zero in its place.
	 */
	private BigDecimal postfixPop() {
	    if (postfixStack.isEmpty()) {
	        return new BigDecimal(0);
	    }
	    return (BigDecimal) postfixStack.pop();
	}
	
	/**
	 * Raises x to a whole non-negative n by squaring. 2^5 runs 2*pow(2,4), then pow(4,2),
	 * pow(16,1) and 16*pow(16,0), giving 32.
	 */
	private BigDecimal pow(BigDecimal x, BigDecimal n) {
	    if (n.compareTo(ZERO_BIG_DECIMAL) == 0) {
	        return new BigDecimal(1);
	    } else if(n.remainder(new BigDecimal(2)).compareTo(ZERO_BIG_DECIMAL) == 0) {
	        return pow(x.multiply(x), n.divide(new BigDecimal(2)));
	    } else {
	        return x.multiply(pow(x, n.subtract(new BigDecimal(1))));
	    }
	}
	
	/**
	 * The right operand is popped first because it was pushed last, so 8-3 gives 5, not -5.
	 */
	private void binaryOp(int topOp) {
	    
	    if (topOp == OPAREN) {
	        // an open parenthesis left on the stack means unbalanced parentheses
		    errorsList.add("Unbalanced parentheses error evaluating /eval(" + expression + ")");
	        opStack.pop();
	    } else {
	        BigDecimal rhs = postfixPop();
	        BigDecimal lhs = postfixPop();
	        if (topOp == EXP) {
	            if (rhs.signum() >= 0 && rhs.remainder(new BigDecimal(1)).compareTo(ZERO_BIG_DECIMAL) == 0) {
	                postfixStack.push(pow(lhs, rhs));
	            } else {
	                errorsList.add("Invalid exponent error evaluating /eval(" + expression + ")");
	                postfixStack.push(lhs);
	            }
		    } else if (topOp == PLUS) {
		        postfixStack.push(lhs.add(rhs));
		    } else if (topOp == MINUS) {
		        postfixStack.push(lhs.subtract(rhs));
		    } else if (topOp == MULT) {
		        postfixStack.push(lhs.multiply(rhs));
		    } else if (topOp == DIV) {
				if (rhs.compareTo(ZERO_BIG_DECIMAL) != 0) {
			    	// divide exactly when there is no remainder, otherwise
			    	// round to a scale of 8
			    	if ( lhs.remainder(rhs).compareTo(ZERO_BIG_DECIMAL) == 0 ) {
				    	postfixStack.push(lhs.divide(rhs));
			    	} else {
				    	// 7/2 has remainder 1, so it gives 3.50000000; 6/3 takes the exact branch
				    	// and gives 2.
				    	postfixStack.push(lhs.divide(rhs, 8, BigDecimal.ROUND_HALF_UP));
			    	}
				} else {
		 		    errorsList.add("Divide by zero error evaluating /eval(" + expression + ")");
		 		    // The dividend becomes the result, so 5/0 evaluates to 5 along with a message.
		 		    postfixStack.push(lhs); 
				}
		    } else if (topOp == MOD) {
				if (rhs.compareTo(ZERO_BIG_DECIMAL) != 0) {
				    postfixStack.push(lhs.remainder(rhs));
				} else {
		 		    errorsList.add("Modulo by zero error evaluating /eval(" + expression + ")");
		 		    postfixStack.push(lhs);
				}
		    }
	        opStack.pop();
	    }
	}
	
	public List<String> getErrorsList() {
	    return errorsList;
	}
	
	public void emptyErrorsList() {
	    for(Iterator<String> it = errorsList.iterator(); it.hasNext();) {
	        it.next();
	        it.remove();
	    }
	}
	
	/**
	 * Evaluates each line read from standard input with a fresh evaluator, because one instance
	 * evaluates only once.
	 */
	public static void main(String[] args) {
	    
	    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
	    
        try {
            System.out.println("Enter expressions, one per line:");
            String sample = "/eval(min(x,y)+max(x,y))";
            System.out.println("..." + sample.substring(0, sample.indexOf("min")) + "/" + sample.substring(sample.indexOf("min")));
            String line;
            
            while ((line = reader.readLine()) != null) {
	           System.out.println("Read: " + line);
	           
	           ExpressionEvaluator evaluator = new ExpressionEvaluator(line);
	           System.out.println(evaluator.getValue());
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
