/*
 * Stores values under (left, right) pairs in a HashMap and adds lookups by either part of the key.
 */
package com.cylavel.common.lang;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map with composite key made of two parts: L and R
 */
public class TwoKeyMap<L, R, V> extends HashMap<Pair<L, R>, V> {

  /**
   * getPair and removePair overwrite this single probe key on each call. It can stand in for
   * stored keys because Pair equality compares only left and right.
   */
  private final MutablePair<L,R> key = new MutablePair<>();

  public V putPair(L col, R row, V val) {
    // Pair.of stores a separate pair, so later changes to the probe key never touch stored keys.
    return put(Pair.of(col, row), val);
  }

  public V getPair(L col, R row) {
    key.left = col;
    key.right = row;
    return this.get(key);
  }

  public V removePair(L col, R row) {
    key.left = col;
    key.right = row;
    return this.remove(key);
  }

  /**
   * @return a new map
   */
  public Map<L, V> getByRight(R row) {
    // Each call scans every entry.
    Map<L, V> ret = new HashMap<>();
    for (Map.Entry<Pair<L, R>, V> e : entrySet()) {
      if (LangUtils.equalsNullSafe(row, e.getKey().getRight())) {
        ret.put(e.getKey().getLeft(), e.getValue());
      }
    }
    return ret;
  }

  public void removeByLeft(L col) {
    for (Iterator<Entry<Pair<L,R>,V>> it = this.entrySet().iterator(); it.hasNext(); ) {
      Entry<Pair<L,R>,V> e = it.next();
      if (LangUtils.equalsNullSafe(col, e.getKey().getLeft())) {
        // Removal goes through the iterator, because removing from the map itself during the loop
        // would throw ConcurrentModificationException.
        it.remove();
      }
    }
  }
}
