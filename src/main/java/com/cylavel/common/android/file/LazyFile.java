/*
 * Resource loader that calls the file supplier only when its body is loaded; getFile returns null
 * until onLoadBody has run.
 */
package com.cylavel.common.android.file;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.function.Supplier;

import java.io.File;

public class LazyFile extends ResourceLoader {
  private final Supplier<File> fileProvider;
  private File file;


  public LazyFile(Supplier<File> fileProvider) {
    this.fileProvider = fileProvider;
  }

  @Override
  protected void onLoadBody() {
    file = fileProvider.get();
  }


  public File getFile() {
    return file;
  }
}
