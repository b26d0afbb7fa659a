/*
 * Evaluates per-row formulas for calculated fields and writes the results back into the record
 * set. processCalculatedFields reads each row's values under uppercased column names. For every
 * field with a formula it keeps passing the text to calculateComparison, which finds the leftmost
 * comparison operator, isolates its operands by bracket counting, evaluates them and splices 1 or
 * 0 in place of the comparison. Once no operator remains, calculateValue replaces column names
 * with values and hands the text to MathEvaluator. Apart from the shared logger, all state is
 * local to each call.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.MathEvaluator;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RSTCalculationFieldHelper {
    /**
     * Messages are logged under the RSTProcessor category, not under this class's own name.
     */
    private static Log logManager = LogFactory.getLog(RSTProcessor.class);

    /**
     * Returns the earliest match found with indexOf, which takes only the first occurrence of each
     * operator, so a later occurrence of an operator that also appears earlier is never reported.
     */
    public FindComparisonOperatorResults findComparisonOperator(String expression) {
        FindComparisonOperatorResults res = new FindComparisonOperatorResults();
        // Order matters: a later entry wins a tie at the same position, so ">=" (id 5) at index 3
        // replaces ">" (id 0) found at index 3, and "<>" or "<=" replaces "<" likewise; ids 0 and
        // 1 are the only one-character operators.
        final String[] operators = {">", "<", "==", "!=", "<>", ">=", "<="};
        // savedPos starts at 1000, so a match at index 1000 or beyond is never accepted.
        int pos = -1, savedPos = 1000;

        res.isFound = false;

        // Iterate through all operators
        for (int i = 0; i < operators.length; i++) {
            // Find position in the expression which "operators[i]" at
            pos = expression.indexOf(operators[i], 0);

            // If we found some position
            if ((pos > 0) && (pos <= savedPos)) {
                // Reached only when the match lies past index 0 (an operator at the very start is
                // ignored) and is not to the right of the best match so far.
                savedPos = pos;

                // Mark that operator found
                res.isFound = true;

                // Save the ID of the operator found
                res.operatorId = i;

                // Find the length of the operator
                res.operatorLength = (i < 2) ? 1 : 2;
            }
        }

        // If we found some position
        if (res.isFound) {
            // When nothing is found, position is left at its default of 0.
            res.position = savedPos;
        }

        return res;
    }

    /**
     * Walks outward from the operator until the expression ends or a bracket closes the enclosing
     * group. Only brackets bound the operand; "&&", "+" and similar are taken in. For "(a>b)",
     * with the operator at 2, the left part is "a" and the right part is "b". At least one
     * character must follow the operator, or the first charAt fails.
     */
    private String findComparisonEquasionPart(String expression, int position,
                                              int operatorLength, boolean isLeft) {
        String result = "";
        int pos = isLeft ? position - 1 : position + operatorLength;
        // When scanning left the roles swap: a ')' opens a nested group and a '(' can close the
        // enclosing one.
        char openBracket = isLeft ? ')' : '(';
        char closeBracket = isLeft ? '(' : ')';
        int bracketLevel = 0;

        // Start moving along expression character by character until to the end of expression or until to the end of current
        // equation part
        while (true) {
            // If it was open bracket then increase bracket level
            if (expression.charAt(pos) == openBracket) {
                bracketLevel++;
            }

            // Else if it was closed bracket then decrease bracket level
            else if (expression.charAt(pos) == closeBracket) {
                bracketLevel--;
                // A closing bracket with no matching opener marks the boundary; pos stays on it so
                // substring excludes it.
                if (bracketLevel < 0) {
                    break;
                }
            }

            // Decrease position and break cycle if beginning of expression is reached
            if (isLeft) {
                pos--;
                if (pos < 0) {
                    // Setting pos one past the edge makes substring start at index 0.
                    pos = -1;
                    break;
                }
            }

            // Increase position and break cycle if end of expression is reached
            else {
                pos++;
                if (pos > (expression.length() - 1)) {
                    // Likewise, pos equal to the length makes substring run to the end of the
                    // text.
                    pos = expression.length();
                    break;
                }
            }
        }

        // Extract the required part of equation
        result = expression.substring(isLeft ? pos + 1 : position + operatorLength, isLeft ? position : pos);

        return result;
    }

    /**
     * Rewrites only the first comparison found and returns the whole text with that comparison
     * replaced by "1" or "0". With A=5, "(A>2)+1" splits into before "(", left "A", right "2" and
     * after ")+1", giving "(1)+1". Callers loop until no operator remains.
     */
    public String calculateComparison(String expression, String[] columns, String[] values)
            throws VermilionNonFatalException {
        FindComparisonOperatorResults findRes = null;
        int operatorId = -1;
        String leftExpression = "", rightExpression = "", leftValue = "", rightValue = "", strBeforeLeftExpr = "", strAfterRightExpr = "";
        int result = 0;

        // Find the comparison operator
        findRes = findComparisonOperator(expression);
        if (findRes.isFound) {
            // Save the operation
            operatorId = findRes.operatorId;

            // Find the left part of the equation
            leftExpression = findComparisonEquasionPart(expression, findRes.position, findRes.operatorLength, true);

            // Find the right part of the equation
            rightExpression = findComparisonEquasionPart(expression, findRes.position, findRes.operatorLength, false);

            // Get the part of string before left part of the equation
            strBeforeLeftExpr = expression.substring(0, findRes.position - leftExpression.length());

            // Get the part of string after right part of the equation
            strAfterRightExpr = expression.substring(findRes.position + findRes.operatorLength
                    + rightExpression.length(), expression.length());

            // If left part contains any logical operators
            findRes = findComparisonOperator(leftExpression);
            // An operand that still holds comparisons is reduced by recursion, then stripped of
            // outer brackets, until it holds none. Only then can calculateValue evaluate it.
            leftValue = leftExpression;
            while (findRes.isFound) {
                // If the left part is calculated then recalculate it
                leftValue = calculateComparison(leftValue, columns, values);
                leftValue = removeEnclosingBrackets(leftValue);
                findRes = findComparisonOperator(leftValue);
            }

            // Calculate the left part
            leftValue = calculateValue(leftValue, columns, values);

            // If right part contains any logical operators
            findRes = findComparisonOperator(rightExpression);
            rightValue = rightExpression;
            while (findRes.isFound) {
                // If the right part is calculated then recalculate it
                rightValue = calculateComparison(rightValue, columns, values);
                rightValue = removeEnclosingBrackets(rightValue);
                findRes = findComparisonOperator(rightValue);
            }

            // Calculate the right part
            rightValue = calculateValue(rightValue, columns, values);

            // Calculate comparison operation
            switch (operatorId) {
                // '>'
                case 0:
                    // Numeric comparison is used only when both sides parse as doubles; otherwise
                    // the comparison is lexicographic on the strings, so "10" > "9" counts as true
                    // only numerically.
                    result = (isDouble(leftValue) && isDouble(rightValue)) ? (Double.parseDouble(leftValue) > Double
                            .parseDouble(rightValue)) ? 1 : 0 : (leftValue.compareTo(rightValue) > 0) ? 1 : 0;
                    break;

                // '<'
                case 1:
                    result = (isDouble(leftValue) && isDouble(rightValue)) ? (Double.parseDouble(leftValue) < Double
                            .parseDouble(rightValue)) ? 1 : 0 : (leftValue.compareTo(rightValue) < 0) ? 1 : 0;
                    break;

                // '=='
                case 2:
                    // Numeric equality is an exact double comparison, so "1.0" == "1" yields 1,
                    // but string equality is case-sensitive.
                    result = (isDouble(leftValue) && isDouble(rightValue)) ? (Double.parseDouble(leftValue) == Double
                            .parseDouble(rightValue)) ? 1 : 0 : (leftValue.equals(rightValue)) ? 1 : 0;
                    break;

                // '!=' and '<>'
                case 3:
                // "!=" (id 3) and "<>" (id 4) share the same test.
                case 4:
                    result = (isDouble(leftValue) && isDouble(rightValue)) ? (Double.parseDouble(leftValue) != Double
                            .parseDouble(rightValue)) ? 1 : 0 : (!leftValue.equals(rightValue)) ? 1 : 0;
                    break;

                // '>='
                case 5:
                    result = (isDouble(leftValue) && isDouble(rightValue)) ? (Double.parseDouble(leftValue) >= Double
                            .parseDouble(rightValue)) ? 1 : 0 : (leftValue.compareTo(rightValue) >= 0) ? 1 : 0;
                    break;

                // '<='
                case 6:
                    result = (isDouble(leftValue) && isDouble(rightValue)) ? (Double.parseDouble(leftValue) <= Double
                            .parseDouble(rightValue)) ? 1 : 0 : (leftValue.compareTo(rightValue) <= 0) ? 1 : 0;
                    break;

                default:
                    result = 0;
                    break;
            }

            // Return the whole string with changes
            return (strBeforeLeftExpr + Integer.toString(result) + strAfterRightExpr);
        }

        // Else if no logical operator was found
        else {
            // With no operator the whole expression collapses to "0", not the original text.
            return "0";
        }
    }

    // Calculate simple mathematical formula which has no any comparison operators
    public String calculateValue(String expression, String[] columns, String[] values)
            throws VermilionNonFatalException {
        // Tries, in order, a quoted literal, a boolean literal, then column substitution followed
        // by arithmetic evaluation. Literal checks run on the whole expression only, and an empty
        // expression fails at charAt.
        int i = 0, findPos = -1;
        String result = "";
        boolean valueCouldBeString = false;
        String currValue = "";

        // If this is a quoted string then return it without the enclosing quotes
        if ((expression.charAt(0) == '\"') && (expression.charAt(expression.length() - 1) == '\"')
                || (expression.charAt(0) == '\'') && (expression.charAt(expression.length() - 1) == '\'')) {
            // Remove the enclosing quotes from string and return it
            return expression.substring(1, expression.length() - 1);
        }

        // If boolean value "true"
        if ("true".equals(expression)) {
            // Booleans map to 1 and 0 so that they can take part in arithmetic and in the numeric
            // comparisons above.
            return "1";
        }

        // If boolean value "false"
        if ("false".equals(expression)) {
            return "0";
        }

        if (expression == null) {
            return "";
        }

        // Column names are matched as plain substrings of the uppercased expression, so callers
        // must pass them uppercased. A name that occurs inside a literal is replaced too; longer
        // names are replaced first so that a name contained in another name leaves it intact.
        Integer[] order = new Integer[columns.length];
        for (i = 0; i < columns.length; i++) {
            order[i] = Integer.valueOf(i);
        }
        final String[] names = columns;
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return names[b.intValue()].length() - names[a.intValue()].length();
            }
        });
        for (int n = 0; n < order.length; n++) {
            i = order[n].intValue();
            int searchFrom = 0;
            // Each pass replaces the leftmost occurrence after the last inserted value and
            // searches again, until the name no longer occurs there.
            while (true) {
                // Find in the expression the position of each column's name (in uppercase)
                findPos = expression.toUpperCase().indexOf(columns[i], searchFrom);
                if (findPos == -1) {
                    break;
                }

                // Get current column's value
                currValue = values[i];

                // If boolean value "true"
                if ("true".equals(values[i])) {
                    currValue = "1";
                }

                // If boolean value "false"
                if ("false".equals(values[i])) {
                    currValue = "0";
                }

                // If the value is numeric then take it as is
                if (isDouble(currValue)) {
                    // If the value is less than 0 then enclose it in brackets (in order to avoid incorrect operations, like "- (" + "- 1" + ")")
                    if (Double.parseDouble(currValue) < 0) {
                        // Brackets keep a negative value intact after an operator: "A - B" with
                        // B=-1 becomes "A - (-1)", not "A - -1".
                        currValue = "(" + currValue + ")";
                    }
                }

                // Else if the value is a date
                else if (isDate(currValue)) {
                    // The pattern matches isDate, so any value accepted there parses here too;
                    // month names follow the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");

                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(sdf.parse(currValue));
                    } catch (Exception e) {
                        logManager
                                .warn("Exception occured in JDBCViewDataDAO.getData(): Value of the (supposedly) date field value cannot be converted to date.");
                        // The failure is rethrown as a non-fatal error with its own code, so the
                        // row's calculation stops.
                        throw (new VermilionNonFatalException(
                                "Exception occured in JDBCViewDataDAO.getData(): Value of the (supposedly) date field value cannot be converted to date.",
                                17007));
                    }

                    // Dates become epoch milliseconds, so date columns can be compared numerically
                    // and used in arithmetic.
                    currValue = Long.toString(cal.getTimeInMillis());
                }

                // If whole formula is just a string then save this flag
                else if (expression.equalsIgnoreCase(columns[i])) {
                    // The text value is kept only when the formula is exactly this column's name.
                    // If MathEvaluator then rejects it, the raw value is returned instead of an
                    // error.
                    valueCouldBeString = true;
                }

                // If the value is some other string
                else {
                    // Any other text value becomes 0 inside a larger formula, and the flag is
                    // cleared so a failed evaluation raises an error.
                    currValue = "0";
                    valueCouldBeString = false;
                }
                // Replace in the string (at specified position) original string (copied from the column name) to the column value
                expression = replaceSubstring(expression, findPos, columns[i], currValue);
                searchFrom = findPos + currValue.length();
            }
        }

        try {
            // The fully substituted text is evaluated; its result's toString is what callers
            // compare and store.
            MathEvaluator evaluator = new MathEvaluator(expression);
            result = evaluator.getValue().toString();
        }
        // If calculation was unsuccessful
        catch (Exception e) {
            // If that was just a string then return this string without value
            if (valueCouldBeString) {
                result = expression;
            }

            // Else if processor could not calculate that formula
            else {
                result = "";
                // Failures other than the single-column text case surface as a non-fatal error
                // with code 10, naming the substituted expression.
                throw (new VermilionNonFatalException("Error when calculating value " + expression
                        + " with MathEvaluator: " + e.getMessage(), 10));
            }
        }

        return result;
    }

    /**
     * Splices newValue over oldValue.length() characters at startPos without checking that they
     * match: ("A+B", 2, "B", "7") gives "A+7".
     */
    private String replaceSubstring(String initialStr, int startPos, String oldValue, String newValue) {
        String result = "";
        String beforeStr = initialStr.substring(0, startPos);
        String afterStr = initialStr.substring(startPos + oldValue.length(), initialStr.length());

        result = beforeStr + newValue + afterStr;
        return result;
    }

    /**
     * Strips only the outer bracket pairs that wrap the whole string. "((1))" becomes "1", while
     * "(1)+(0)" stays as it is because the leading '(' closes before the end. Each strip drops the
     * first and last characters, assuming the last ones are ')'.
     */
    private String removeEnclosingBrackets(String expression) {
        int pos = 0, numOfBrackets = 0, numOfClosedBracketLevels = 0, maxNumOfClosedBracketLevels = 0;

        // Find how much opened brackets at the beginning of the string
        while (pos < expression.length()) {
            if (expression.charAt(pos) == '(') {
                numOfBrackets++;
            } else {
                break;
            }
            pos++;
        }

        // If there are no enclosing brackets then return the string without changes
        if (numOfBrackets == 0) {
            return expression;
        }

        // Find in the rest part of the string what maximum level of closed brackets we have
        for (pos = numOfBrackets; pos < expression.length() - numOfBrackets; pos++) {
            if (expression.charAt(pos) == '(') {
                numOfClosedBracketLevels--;
            } else if (expression.charAt(pos) == ')') {
                numOfClosedBracketLevels++;
                if (numOfClosedBracketLevels > maxNumOfClosedBracketLevels) {
                    maxNumOfClosedBracketLevels = numOfClosedBracketLevels;
                }
            }
        }

        // Now we remove correspondent number of opened brackets in our string
        for (pos = 0; pos < numOfBrackets - maxNumOfClosedBracketLevels; pos++) {
            expression = expression.substring(1, expression.length() - 1);
        }

        return expression;
    }

    /**
     * Anything Double.parseDouble accepts counts, including surrounding whitespace, exponents such
     * as "1e3", and "NaN" or "Infinity".
     */
    private boolean isDouble(String value) {
        boolean result = true;
        double tempDbl = 0.0;

        try {
            tempDbl = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            result = false;
        }

        return result;
    }

    /**
     * Accepts text that SimpleDateFormat parses with the pattern "d MMMMM yyyy HH:mm:ss"; the
     * default lenient parser may accept out-of-range fields and ignores trailing text.
     */
    private boolean isDate(String value) {
        boolean result = true;
        double tempDbl = 0.0;

        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
            sdf.parse(value);
        } catch (ParseException e) {
            result = false;
        }

        return result;
    }

    /**
     * Non-static inner class, so it can only be created through an enclosing helper instance, as
     * in helper.new. operatorId indexes the operators array in findComparisonOperator.
     */
    public class FindComparisonOperatorResults {
        public boolean isFound;
        public int operatorId;
        public int position;
        public int operatorLength;
    }

    /**
     * True when at least one defined field carries a formula; every row is checked even after a
     * match.
     */
    public static boolean isCalculatedColumns(DefineFieldsRSTListData defineFieldsLD) {
        ArrayList<DefineFieldsRSTData> calcFields = defineFieldsLD.getAllRows();
        boolean isCalculatedColumns = false;
        for (int k = 0; k < calcFields.size(); k++) {
            DefineFieldsRSTData calcData = calcFields.get(k);
            if (calcData.doesColumnContainFormula()) {
                isCalculatedColumns = true;
            }
        }
        return isCalculatedColumns;
    }

    // -------------------------------------------------------------------------
    // Method: processCalculatedFields
    //
    // Description:
    //   Evaluates all calculation formulas for calculated fields defined in the
    //   RST and stores the results in the RecordSet
    //
    // Returns:
    //   Nothing
    //
    // Throws:
    //	 VermilionNonFatalException
    // -------------------------------------------------------------------------
    public void processCalculatedFields(DefineFieldsRSTListData defineFieldsLD, RecordSet outputRecordSet, RecordSetMetaData recordSetMetaData)
            throws VermilionNonFatalException {
        logManager.debug("Start processCalculatedFields()");

        // A null or empty record set leaves the data untouched; only the debug messages are
        // written.
        if (outputRecordSet != null && outputRecordSet.getRowCount() > 0) {
            String[] columnNames = null;
            ArrayList<DefineFieldsRSTData> calcFields = defineFieldsLD.getAllRows();

            OutputFieldData outputDataRow = null;

            int columnCount = recordSetMetaData.getColumnCount();

            columnNames = new String[columnCount];
            String[] columnValues = new String[columnCount];

            // Get column names
            for (int col = 0; col < columnCount; col++) {
                // Names are uppercased to match calculateValue, which searches an uppercased copy
                // of the formula.
                columnNames[col] = recordSetMetaData.getField(col).getFieldName().toUpperCase();
            }

            // Get data
            int rowCount = outputRecordSet.getRowCount();
            for (int rowCurrentRow = 0; rowCurrentRow < rowCount; rowCurrentRow++) {
                // Get column values for current row
                for (int col = 0; col < columnCount; col++) {
                    // This array is filled once per row and not refreshed after results are
                    // written, so every formula in a row sees the row's original values, not
                    // results calculated earlier in the same row.
                    columnValues[col] = outputRecordSet.getString(rowCurrentRow, col);
                }

                DefineFieldsRSTData calcData = null;
                String calcString = "";

                // A fresh helper for each row also supplies the enclosing instance that
                // FindComparisonOperatorResults requires.
                RSTCalculationFieldHelper helper = new RSTCalculationFieldHelper();
                RSTCalculationFieldHelper.FindComparisonOperatorResults findRes = helper.new FindComparisonOperatorResults();

                // k is the position in the field-definition list and is also used as the
                // record-set column index when the result is written.
                for (int k = 0; k < calcFields.size(); k++) {
                    calcData = calcFields.get(k);

                    calcData.getRSTFieldID();

                    if (calcData.doesColumnContainFormula()) {
                        // Get calculation formula
                        calcString = calcData.getColumnFormula(true);

                        // Calculate all comparison operation's
                        while (true) {
                            // Each calculateComparison call resolves one comparison, so repeating
                            // until none remain reduces "A>1 + B<2" step by step to plain
                            // arithmetic.
                            findRes = helper.findComparisonOperator(calcString);
                            if (findRes.isFound) {
                                calcString = helper.calculateComparison(calcString, columnNames, columnValues);
                            } else {
                                break;
                            }
                        }

                        // Calculate the value
                        calcString = helper.calculateValue(calcString, columnNames, columnValues);
                        // By this point calcString holds the final value from calculateValue.
                        outputDataRow = new OutputFieldData();
                        outputDataRow.setCompId(calcData.getRSTFieldID());

                        outputDataRow.setCompName(calcData.getColumnName());
                        outputDataRow.setType(0);

                        String sFieldDataType = calcData.getFieldDatatype();

                        outputDataRow.setStrDataType(sFieldDataType);

                        // If this field is of type integer, truncate the decimal part
                        if (sFieldDataType.equalsIgnoreCase("integer")) {

                            // "Integer" fields are truncated toward zero: "7.9" becomes "7" and
                            // "-7.9" becomes "-7". A text result here throws
                            // NumberFormatException, which the method does not declare.
                            String sTmpCalcString = calcString;
                            Double dVal = new Double(sTmpCalcString);
                            int intVal = dVal.intValue();
                            calcString = intVal + "";
                        }

                        // Only formula columns are overwritten; other columns keep their values
                        // from the data source.
                        outputRecordSet.setValue(rowCurrentRow, k, calcString);
                    }
                }
            }
        }
        logManager.debug("End processCalculatedFields()");
    }
}
