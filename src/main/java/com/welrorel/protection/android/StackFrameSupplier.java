/*
 * Captures the current call stack as StackFrame objects on each get call, keeping the order that
 * getStackTrace reports, most recent call first.
 */
package com.welrorel.protection.android;

import app.tango.util.Nullables;

import com.welrorel.protection.functional.AdditionalSpanContext;
import com.welrorel.protection.model.StackFrame;

import java.util.ArrayList;
import java.util.Collection;

public final class StackFrameSupplier implements AdditionalSpanContext<StackFrame[]> {
   static StackFrameSupplier create() {
      return new StackFrameSupplier();
   }

   private StackFrameSupplier() {
   }

   @Override
   public final StackFrame[] get() {
      return captureStackFrames();
   }

   private static StackFrame[] captureStackFrames() {
      Collection<StackFrame> frames = new ArrayList<>();
      // A new Exception records the stack at this point, so the first frames are
      // captureStackFrames and get themselves; a null array falls back to empty.
      StackTraceElement[] elements = Nullables.orDefault(new Exception().getStackTrace(), new StackTraceElement[0]);
      int length = elements.length;

      for(int i = 0; i < length; ++i) {
         StackTraceElement element = elements[i];
         // Null class, file or method names become "", so StackFrame never receives null, while
         // the line number is copied as is, including negative values used for unknown or native
         // lines.
         frames.add(new StackFrame(Nullables.orDefault(element.getClassName(), ""), Nullables.orDefault(element.getFileName(), ""), Nullables.orDefault(element.getMethodName(), ""), element.getLineNumber()));
      }

      // An empty stack gives an empty array rather than null.
      return frames.toArray(new StackFrame[0]);
   }
}
