package com.mitetia.sdk.common.utils;

import java.util.Collection;

/**
 * Helpers for searching collections.
 */
public class CollectionUtils2
{
  /**
   * Returns first item in <code>collection</code> matching filter <code>fn</code> or <code>null</code> if no items match.
   */
  public static <T> T findFirst(Collection<T> col, Predicate<T> fn)
  {
    if (col == null)
    {
      return null;
    }

    for (T t : col) {
      // Unboxing throws NullPointerException if fn returns null.
      Boolean res = fn.apply(t);
      if (res)
      {
        return t;
      }
    }

    return null;
  }

  public static boolean anyMatch(Collection col, Predicate fn)
  {
    // A match on a null element counts as no match.
    Object obj = findFirst(col, fn);
    return obj != null;
  }

  public interface Predicate<T>
  {
    /**
     * <strong>NOTE</strong>: the return type is chosen by the calling context; callers here treat it as a <code>Boolean</code>.
     */
    public <T_out> T_out apply(T t);
  }
}
