/*
 * Mutable pairing of a double amount with a currency code string. The arithmetic methods change
 * this object in place and first require both codes to be equal by exact, case-sensitive String
 * comparison, throwing code 14106 otherwise. They read the other operand through amountValue,
 * which throws 14107 when its currency is empty, so two default Amounts match on currency and
 * still fail. A null code on this object makes those comparisons throw NullPointerException
 * instead.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.Serializable;

/**
 * The Amount class is used to represent the amount of any 
 * stock, bond, financial instrument along with its currency code.
 *
 * @see com.tordanor.vrs.common.exception.VermilionNonFatalException
 */
public class Amount implements Serializable
{
  private double mAmount = 0.0;
  private String mCurrencyCode = "";

  /**
   * This is the default constructor that will be used to create a new Amount
   * object. Currency is set to an empty code by default for this constructor.
   */
  public Amount()
  {
    mAmount = 0.0;
    mCurrencyCode = "";
  }
  
  /**
   * This will be the most generic constructor that will be used to create a
   * the Amount object with the passed Amount and currency code.
   * @param amount is the value of <b>Amount</b> to be set
   * @param crncy is the value of <b>Currency Code</b> to be used.
   */
  public Amount(double amount, String crncy)
  {
    // No check is made here, so an empty or null crncy is accepted and only fails later in
    // amountValue or the comparisons.
    this.mAmount = amount;
    this.mCurrencyCode = crncy;
  }
  
  /**
   * This method adds another valid Amount object to the current one if their
   * Currency is the same.<P> The currency code for both the Amount objects 
   * should be same.
   */   
  public void add(com.tordanor.vrs.common.util.Amount amt)
  throws VermilionNonFatalException 
  {
    // Example: 10.0 USD plus 2.5 USD leaves this at 12.5. Adding 2.5 EUR instead throws 14106 and
    // leaves this unchanged.
    if (this.mCurrencyCode.equals(amt.currencyCode()) )
      this.mAmount += (amt.amountValue());
    else 
      throw new VermilionNonFatalException
    ("CurrencyCode is not valid", 14106);
  }
  
  /**
   * This method returns the amount value. An exception is thrown if the
   * currency code is not set.
   * @return double the amount value.
   */  
  public double amountValue() 
  throws VermilionNonFatalException 
  { 
    // Only the empty string is rejected; a null code passes because the literal is the receiver of
    // equals.
    if ("".equals(this.mCurrencyCode))
      throw new VermilionNonFatalException(
      "Currency Code is not set", 14107); 
    
    return this.mAmount;    
  }


  /**
   * This method returns the currency code for the current Amount object.
   * @return String representing the currency code of the Amount object.
   */    
  public String currencyCode()
  {
    return (this.mCurrencyCode);
  }


  /**
   * This method divides the current Amount object by another valid Amount  object if their
   * Currency is the Same.<P> The currency code for both the Amount objects 
   * should be same.
   */
  public void division(com.tordanor.vrs.common.util.Amount amt)
  throws VermilionNonFatalException 
  {
    // Dividing by a zero amount does not throw: double division gives Infinity, or NaN when this
    // amount is also zero.
    if (this.mCurrencyCode.equals(amt.currencyCode()) )
      this.mAmount /= (amt.amountValue());
    else 
      throw new VermilionNonFatalException(
      "CurrencyCode is not valid", 14106);
  }
  
  /**
   * This method is used to verify whether the amount of the amount object
   * is same as the current instance of the object. The comparison of the doubles
   * is done upto the 5th decimal place.
   * @param  amtToBeCompared is the Amount object which is to be compared for equality.
   * @return boolean true if the 2 values are equal else false.
   */
  public boolean equals(com.tordanor.vrs.common.util.Amount amtToBeCompared)
  throws VermilionNonFatalException 
  {
    // This overloads rather than overrides Object.equals, and hashCode is not overridden, so
    // collections still compare Amounts by identity.
    double difference = 0.0;
    
    // The argument's amountValue is read before the currencies are compared, so an argument with
    // an empty code throws 14107 even when the codes differ.
    difference = amtToBeCompared.amountValue() - this.mAmount;
    if (difference < 0) difference *= -1;
    // Tolerance example: 1.000004 against 1.0 differs by 0.000004 and counts as equal, while
    // 1.00002 differs by 0.00002 and does not.
    if (difference < 0.00001 && 
      this.mCurrencyCode.equals(amtToBeCompared.currencyCode()))
      return true;
      
    return false;
  }
  
  /**
   * This method multiplies the current amount object by another Amount object  
   * if their Currency is same.<P> The currency code for both the Amount objects 
   * should be same, else an exception is thrown.

   */
  public void product(com.tordanor.vrs.common.util.Amount amt)
  throws VermilionNonFatalException 
  {
    // Both factors must share a currency, so 3.0 USD times 2.0 USD gives 6.0 in USD.
    if (this.mCurrencyCode.equals(amt.currencyCode()))
      this.mAmount *= (amt.amountValue());
    else 
      throw new VermilionNonFatalException(
      "CurrencyCode is not valid", 14106);
  }
  
  /**
   * This method sets the amount value of the Amount object.
   * @param amount is the double value which the amount amount has to be set to.
   */
  public void setAmountValue(double amount)
  {
    this.mAmount = amount;
  }


  /**
   * This method sets the currency code of the Amount object.
   * @param currencyCode is the String value which the amount's value has to be set.
   */
  public void setCurrencyCode(String currencyCode)
  {
    this.mCurrencyCode = currencyCode;
  }


  /**
   * This method subtracts the the passed Amount object from the currrent one  
   * if their Currency is the Same.<P> The currency code for both the Amount objects 
   * should be same.

   */
  public void subtract(com.tordanor.vrs.common.util.Amount amt)
  throws VermilionNonFatalException 
  {
    // The sign of the argument is kept: 10 minus -5 gives 15, while 10 minus 5 gives 5.
    if (this.mCurrencyCode.equals(amt.currencyCode()))
      this.mAmount -= (amt.amountValue());
    else 
      throw new VermilionNonFatalException(
      "CurrencyCode is not valid", 14106);  
  }

  @Override
  public String toString()
  {
      // Reads the fields directly rather than through amountValue, so it never throws, even when
      // the currency code is empty.
      return "Amount: [" + this.mAmount + "], Currency-code: [" + this.mCurrencyCode + "]";
  }
}
