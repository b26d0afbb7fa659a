/*
 * Evaluates one fixed comparison expression on the console: it scans the text for the first
 * operator, splits the text on it, compares both sides as decimals and prints 1 or 0, or #ERROR
 * when a side is not a number.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.util.NumberValidator;

import java.math.BigDecimal;
import java.util.Arrays;

public class StringTest
{
	
	public static void main(String[] args)
	{
		// The command-line arguments are replaced, so the program always evaluates this one
		// expression.
		args = new String[]{"10==12"};
		
		// Reads the character at index 4, outside the try, so an input shorter than five
		// characters would throw StringIndexOutOfBoundsException here.
		System.out.println("..." + args[0].charAt(4) + "");
		String conditionString = "";
		String[] operators = {"==","!=","<>",">",">=","<","<="};
		
		String token="";
		
		boolean verify=false;
		try
		{
			//find the first operator
			loop2:for (int i=0;i<args[0].length();i++)
			{
				for (int j=0;j<operators.length;j++)
				{
					
					System.out.println("...i..." + i + "...." + j);
					// token pairs the current character with the next one; at the last character
					// it is that character alone.
					token = args[0].charAt(i) + "" +  (i < args[0].length()-1 ? args[0].charAt(i+1) + "" : "");
					
					verify = operators[j].equals(args[0].charAt(i) + "");
					if (verify)
					{
						conditionString = Arrays.asList(operators).contains(token) ? token : operators[j];
						break loop2;
					}
					else
					{
						// A pair match stores the pair, e.g. for "1==1" at i=1 "==" matches and
						// the split gives "1" and "1", which prints 1.
						verify = operators[j].equals(token);
						if (verify)
						{
							conditionString=token;
							break loop2;
						}
					}
					if (verify)
						break loop2;
				}
			}
		}
		catch(Exception ex)
		{
			System.out.println("...." + ex.getMessage());
		}
		// split treats conditionString as a regular expression, not as literal text.
		String[] test = args[0].split(conditionString);
		if (test.length >= 2)
		{
			if (NumberValidator.isValidDecimal(test[0]) && 
					NumberValidator.isValidDecimal(test[1]))
			{
				BigDecimal d1 = new BigDecimal(test[0].trim());
				BigDecimal d2 = new BigDecimal(test[1].trim());
				if (conditionString.equals("=="))
					verify = d1.compareTo(d2) == 0 ? true : false;
				else if (conditionString.equals("<>") || conditionString.equals("!="))
					verify = d1.compareTo(d2) != 0 ? true : false;
				else if (conditionString.equals(">"))
					verify = d1.compareTo(d2) > 0 ? true : false;
				else if (conditionString.equals("<"))
					verify = d1.compareTo(d2) < 0 ? true : false;
				else if (conditionString.equals(">="))
					verify = d1.compareTo(d2) >= 0 ? true : false;
				else if (conditionString.equals("<="))
					verify = d1.compareTo(d2) <= 0 ? true : false;
				else
					throw new IllegalArgumentException("Invalid condition argument");
				
				if (verify == true)
					System.out.println("1");
				else
					System.out.println("0");
			}
			else
				System.out.println("#ERROR");
		}
		
		
		System.out.println("...." + conditionString);
	}
}
