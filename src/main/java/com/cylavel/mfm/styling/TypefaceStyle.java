/*
 * Swaps a TextView's typeface for one loaded by name from the fonts directory, keeping its
 * previous style. loadTypeface tries the name as given, then with ".ttf", then with ".otf", and
 * caches the outcome per name. loadFontFile caches each file attempt, so a failure is remembered
 * as null and not retried. isValid runs the same lookup, so validating a value also fills both
 * caches for the later applyValue.
 */
package com.cylavel.mfm.styling;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Changes a {@link TextView}'s typeface, keeping its current style. */
public class TypefaceStyle extends StringStyleBase{
	@Override
	public void applyValue(View target, String value){
		TextView tv=(TextView)target;
		Typeface prev=tv.getTypeface();
		Typeface newtf=loadTypeface(value);
		// A view without a typeface yet gets style 0, which is Typeface.NORMAL.
		tv.setTypeface(newtf,(prev==null?0:prev.getStyle()));
	}
    @Override
    public boolean supportsView(Class<? extends View> viewClass){
        return TextView.class.isAssignableFrom(viewClass);
    }
	@Override
	public boolean isValid(View target, String newval){
		return loadTypeface(newval)!=null;
	}
    private static final Logger2 LOG=Logger2.LogFactory.getLogger();
    /**
     * Keys are the file names tried, such as "name.ttf"; values are the loaded faces, or null for
     * a failed load.
     */
    private static final Map<String,Typeface> FILE_FONTS=new HashMap<String,Typeface>();
	private static final Map<String,Typeface> NAMED_FONTS=new HashMap<String,Typeface>();
	/** May return null for an invalid {@code name}. */
	private static Typeface loadTypeface(String name){
		Typeface ret=NAMED_FONTS.get(name);
		if(ret!=null)
			return ret;
		if(NAMED_FONTS.containsKey(name))  //Was here but loading failed.
			return null;
		// For example, "Brand" tries fonts/Brand, then fonts/Brand.ttf, then fonts/Brand.otf,
		// stopping at the first one that loads.
		ret=loadFontFile(name);
		if(ret==null)
			ret=loadFontFile(name+".ttf");
		if(ret==null)
			ret=loadFontFile(name+".otf");
		if(ret==null)
			LOG.d("Cannot create typeface for the logical name {}",name);
		// Null is stored too, so the containsKey check above ends later lookups of an unknown
		// name.
		NAMED_FONTS.put(name,ret);
		return ret;
	}
	private static Typeface loadFontFile(String fileName){
		if(FILE_FONTS.containsKey(fileName))
			return FILE_FONTS.get(fileName);
		Typeface ret=null;
		try{
			File file=ResourceUtils.injector.getInstance(StoragePaths.class).resolveFile("fonts/"+fileName);
			ret=Typeface.createFromFile(file);
		}catch(Exception ignored){
			// A missing or broken font file is cached as null.
		}
		FILE_FONTS.put(fileName,ret);
		return ret;
	}
}
