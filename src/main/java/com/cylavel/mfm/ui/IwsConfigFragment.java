package com.cylavel.mfm.ui;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.ofxclmobile.R;

import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Displays the current service config as pretty-printed JSON.
 */
public class IwsConfigFragment extends MfmFragment {
   @InjectView(R.id.iwsConfigText)
   private TextView configText;

   public IwsConfigFragment() {
      super(R.layout.iws_config_fragment);
   }

   @Override
   protected void onViewReady(View v) {
      String json;
      try {
         // A copy of the shared mapper is switched to see every field and accessor regardless of
         // visibility, so the config's private state is dumped too; the shared instance keeps its
         // own setting.
         json = MwApiClient.JSON_MAPPER.copy()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY)
            .writerWithDefaultPrettyPrinter()
            .writeValueAsString(MfmApp.getServiceConfig().config);
      }
      catch(JsonProcessingException e) {
         // On serialization failure the error text is shown in place of the config rather than
         // leaving the view empty.
         json = e.getMessage();
      }

      //hide nulls
      json = Pattern.compile("^\\s+\"isNull(.*)\n", Pattern.MULTILINE).matcher(json).replaceAll("");
      configText.setText(json);
   }
}
