/*
 * Evaluates an arithmetic expression such as "(12.5 + 3) * 2 / -4": numbers, + - * / % and ^
 * (power, right-associative), unary + and -, and parentheses, with the usual precedence. The
 * calculation fields of a data set template are evaluated with it once their column values have
 * been put in. A malformed expression throws IllegalArgumentException.
 */
package com.tordanor.vrs.common.util;

/**
 * Recursive descent over one cursor, pos: getValue resets it and calls parseSum, and each level
 * calls the next tighter one (sum, product, unary, power, operand), so precedence comes from the
 * nesting of calls. Each helper moves pos past what it reads, and take skips whitespace first.
 * Because pos is instance state, two threads evaluating one instance at once would interfere.
 */
public class MathEvaluator {

	private final String expression;
	private int pos;

	public MathEvaluator(String expression) {
		this.expression = expression;
	}

	/** The value of the expression. */
	public Double getValue() {
		pos = 0;
		double value = parseSum();
		skipSpaces();
		// Text left after the sum, such as "2 3" or a stray ')', is rejected here rather than
		// ignored.
		if (pos < expression.length()) {
			throw new IllegalArgumentException("Unexpected '" + expression.charAt(pos) + "' at position " + pos
					+ " in [" + expression + "]");
		}
		return value;
	}

	private void skipSpaces() {
		while (pos < expression.length() && Character.isWhitespace(expression.charAt(pos))) {
			pos++;
		}
	}

	private boolean take(char c) {
		skipSpaces();
		if (pos < expression.length() && expression.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private double parseSum() {
		double value = parseProduct();
		while (true) {
			if (take('+')) {
				value += parseProduct();
			} else if (take('-')) {
				value -= parseProduct();
			} else {
				return value;
			}
		}
	}

	private double parseProduct() {
		double value = parseUnary();
		while (true) {
			if (take('*')) {
				value *= parseUnary();
			} else if (take('/')) {
				// Double division, so dividing by zero gives Infinity or NaN instead of throwing.
				value /= parseUnary();
			} else if (take('%')) {
				value %= parseUnary();
			} else {
				return value;
			}
		}
	}

	private double parseUnary() {
		if (take('-')) {
			// Minus binds looser than ^, so "-2^2" gives -(2^2) = -4.
			return -parseUnary();
		}
		if (take('+')) {
			return parseUnary();
		}
		return parsePower();
	}

	private double parsePower() {
		double base = parseOperand();
		if (take('^')) {
			// The exponent goes through parseUnary, so it may be signed and ^ groups to the right:
			// "2^3^2" is 2^9 = 512.
			return Math.pow(base, parseUnary());
		}
		return base;
	}

	private double parseOperand() {
		if (take('(')) {
			double value = parseSum();
			if (!take(')')) {
				throw new IllegalArgumentException("Missing ')' in [" + expression + "]");
			}
			return value;
		}
		skipSpaces();
		int start = pos;
		// E is accepted only after the first character and a sign only right after E, so "1.5e-3"
		// is one number while "1-2" stops before '-'.
		while (pos < expression.length()
				&& (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.'
						|| ((expression.charAt(pos) == 'E' || expression.charAt(pos) == 'e') && pos > start)
						|| ((expression.charAt(pos) == '-' || expression.charAt(pos) == '+') && pos > start
								&& (expression.charAt(pos - 1) == 'E' || expression.charAt(pos - 1) == 'e')))) {
			pos++;
		}
		if (start == pos) {
			throw new IllegalArgumentException("Number expected at position " + pos + " in [" + expression + "]");
		}
		// Text such as "1..2" throws NumberFormatException, itself an IllegalArgumentException.
		return Double.parseDouble(expression.substring(start, pos));
	}
}
