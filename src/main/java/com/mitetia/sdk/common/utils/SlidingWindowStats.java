package com.mitetia.sdk.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Fixed-size ring buffer of Double samples that keeps a running sum for the mean. Elements must be
 * Doubles, since reads cast every element to Double.
 */
public class SlidingWindowStats extends ArrayList
{
  private int windowSize = 0;
  private int index = 0;
  private double sum = 0;

  public SlidingWindowStats(int maxsize)
  {
    super(maxsize);
    windowSize = maxsize;    
  }
    
  
  /**
   * Returns the value at various known percentiles of the collection.
   *
   * <p>
  * Linear interpolation (between peak values) is used to compute percentiles
   * that are not peak values.
   *
   */
  public double percentile(int quantile)
  {

    // Accepts only 1 to 100. Zero, negatives and values over 100 throw.
    if ((quantile > 100) || (quantile <= 0))
    {
      throw new java.lang.IllegalArgumentException("invalid quantile value: "
          + quantile);
    }

    if (this.size() == 0)
    {
      return Double.NaN;
    }
    if (this.size() == 1)
    {
      return (Double) this.get(0);
    }
    else
    {
      int ar_size = this.size();
      double[] ar = new double[ar_size];
      for (int i = 0; i < this.size(); i++)
      {
        ar[i] = (Double) this.get(i);
      }
      Arrays.sort(ar);
      double n = (double) ar.length;
      // Position is quantile*(n+1)/100, 1-based. Example: n=4 and quantile 50 give pos 2.5, so the
      // result is halfway between the 2nd and 3rd sorted values. Positions below 1 or at least n
      // clamp to the smallest or largest value.
      double pos = quantile * (n + 1) / 100;
      double fpos = Math.floor(pos);
      int intPos = (int) fpos;
      double dif = pos - fpos;
      if (pos < 1)
      {
        return ar[0];
      }
      if (pos >= n)
      {
        return ar[ar.length - 1];
      }
      double lower = ar[intPos - 1];
      double upper = ar[intPos];
      return lower + dif * (upper - lower);
    }
  }

  /**
   * Update the current class -- record the provided value in the summary.
   *
   * @param value the value to record.
   */
  public void record(double value)
  {
    recordValue(Double.valueOf(value));
  }

  /**
   * Update the current class -- record the provided value in the summary.
   *
   * @param x the value to record.
   */
  public void recordInt(Integer x)
  {
    recordValue(Double.valueOf(x.doubleValue()));
  }

  

  /**
   * Update the current class -- record the provided value in the summary.
   *
   * @param d the value to record.
   * @return whether the value was successfully recorded
   */
  
  public boolean recordValue(Double d)
  {
    boolean valueStored = true;

    // fill up the collection at index for the first n values, then replace as windows rolls through.
    if (this.size() < windowSize)
    {
      super.add(index, d);
      sum += d;
    }
    else
    {
      sum -= (Double) this.get(index);
      sum += d;
      super.set(index, d);
    }

    // increment the index on each use for filling up and rolling the window.
    index++;
    // Wraps so that index always names the oldest slot once the window is full.
    if (index >= windowSize)
    {
      index = 0;
    }

    return valueStored;
  }



  /**
   * Determine how many samples have been recorded.
   *
   * @return the count, otherwise <code>0</code>
   */
  public double count()
  {
    // Size of the window, capped at windowSize, not the total number of values ever recorded.
    return this.size();
  }

 
  public double mean()
  {
    if (this.isEmpty())
    {
      return 0.;
    }
    return (sum / this.size());
  }


 
  @Override
  public boolean add(Object o)
  {
    // Routes list additions through the ring buffer so that size and sum stay consistent. A
    // non-Double argument throws ClassCastException.
    return recordValue((Double) o);
  }

  public double getMax(){
      // Throws NoSuchElementException when no value has been recorded.
      return (Double) Collections.max(this);
  }
  
  
  public double getMin(){
      return (Double) Collections.min(this);
  }
}
