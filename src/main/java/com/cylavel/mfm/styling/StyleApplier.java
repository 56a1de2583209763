/*
 * Walks a view tree depth-first, children before their parent, and styles each view. applyRules
 * first sets fixed defaults on text views and swipe-refresh layouts. It then tests each rule
 * through matches and matchesHierarchy against the view's id, its type name, the current activity
 * title and its chain of parents. Each property value of a matching rule goes to that property's
 * handler. A handler that throws is logged, and the remaining properties still apply.
 */
package com.cylavel.mfm.styling;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.service.R;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Map;

public class StyleApplier{
  private static final Logger2 LOG=Logger2.LogFactory.getLogger();

  /**
   * Lookup is by exact class, so a subclass of Button is not found and falls back to its canonical
   * name. The two input widgets share INPUT_FIELD.
   */
  private static final Map<Class<? extends View>,String> TYPE_NAMES=ImmutableMap.<Class<? extends View>,String>builder()
    .put(Button.class,"BUTTON")
    .put(TextView.class,"TEXT")
    .put(EditText.class,"INPUT_FIELD")
    .put(AutoCompleteTextView.class,"INPUT_FIELD")
    .put(ListView.class,"LIST")
    .put(Dropdown.class,"DROPDOWN")
    .put(CheckBox.class,"TOGGLE")
    .put(Switch.class,"TOGGLE")
    .build();

  private StyleApplier(){}

  public static void apply(View rootView){
    applyRules(rootView,MfmApp.getInstitution().getStyleBindings());
  }

  static void applyRules(View rootView,List<StyleBinding> rules){
    if(rootView==null)
      return;

    if(rootView instanceof ViewGroup){
      ViewGroup g=(ViewGroup)rootView;
      for(int i=0,len=g.getChildCount();i<len;++i){
        applyRules(g.getChildAt(i),rules);
      }
    }

    if(rootView instanceof TextView){
      TextView textView=(TextView)rootView;
      textView.setImeOptions(textView.getImeOptions()|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
      textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
    }

    if(rootView instanceof SwipeRefreshLayout){
      SwipeRefreshLayout view=(SwipeRefreshLayout)rootView;
      //noinspection ResourceAsColor
      view.setColorSchemeColors(ResourceUtils.getColor(R.color.primary));
    }

    // The defaults above are applied even when there are no rules.
    if(CollectionUtils2.isNullOrEmpty(rules))
      return;

    String currentActivityTitle=MfmUtils.currentActivityTitle();
    // For example, a Button yields "BUTTON", while an unlisted ImageView yields
    // "android.widget.ImageView".
    String layoutName=TYPE_NAMES.get(rootView.getClass());
    if(layoutName==null)
      layoutName=rootView.getClass().getCanonicalName();
    int viewId=rootView.getId();

    // Rules apply in list order, so when two matching rules set the same property, the later one
    // wins.
    for(StyleBinding rule: rules){
      if(!matches(rule,rootView,viewId,layoutName,currentActivityTitle))
        continue;

      for(Map.Entry<StyleProperty,String> e:rule.properties.entrySet()){
        try{
          e.getKey().handler.applyString(rootView,e.getValue());
        }catch(Exception ex){
          LOG.e(ex);
        }
      }
    }
  }

  /**
   * Every criterion that is set must hold, and at least one must be set, so a rule with none set
   * never matches. Name and title comparisons ignore case. styleClass is compared with the
   * activity title, not with a view attribute.
   */
  private static boolean matches(StyleBinding rule,View view,int viewId,String layoutName,String activityTitle){
    return (rule.id==null||rule.id==viewId)
      &&(rule.tagName==null||rule.tagName.equalsIgnoreCase(layoutName))
      &&(rule.styleClass==null||rule.styleClass.equalsIgnoreCase(activityTitle))
      &&(rule.selectors==null||matchesHierarchy(rule.selectors,view))
      &&(rule.id!=null||rule.tagName!=null||rule.styleClass!=null||rule.selectors!=null);
  }

  /**
   * Pairs selector parts, last to first, with the view and then each successive parent. A part's
   * elementName must be the simple name of that view's class or a superclass, and a null name just
   * skips a level. For example, [LinearLayout, Button] needs a Button whose direct parent is or
   * extends LinearLayout. Only the last part's textValue is checked, against the view's own text.
   * Running out of parents, an empty list or any exception gives false.
   */
  private static boolean matchesHierarchy(List<StyleBinding.SelectorPart> hierarchy,View view){
    try{
      StyleBinding.SelectorPart last=hierarchy.get(hierarchy.size()-1);
      if(last.textValue!=null){
        if(!(view instanceof TextView)||!StringUtils.containsIgnoreCase(((TextView)view).getText().toString(),last.textValue))
          return false;
      }
      for(int i=hierarchy.size()-1;i>=0;--i){
        if(view==null)
          return false;
        String typeName=hierarchy.get(i).elementName;
        if(typeName!=null){
          if(!hasAncestorNamed(view.getClass(),typeName))
            return false;
        }
        if(view.getParent()instanceof View){
          view=(View)view.getParent();
        }else{
          view=null;
        }
      }
      return true;
    }catch(Throwable ex){
      LOG.e(ex);
    }
    return false;
  }

  /**
   * The comparison ignores case and walks up the superclasses, so "textview" also matches a
   * Button.
   */
  private static boolean hasAncestorNamed(Class<?> type,String name){
    while(type!=null){
      if(name.equalsIgnoreCase(type.getSimpleName()))
        return true;
      type=type.getSuperclass();
    }
    return false;
  }
}
