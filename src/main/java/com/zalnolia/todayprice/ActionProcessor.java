/*
 * Turns an action, given as a JSON string in an intent extra or as a map, into navigation inside
 * MainActivity. The intent overload reads ACTION_EXTRA and the string overload parses it with
 * Gson; both hand the result to the map overload, which does the work. Called from any other
 * context, that overload serializes the map back to JSON and starts MainActivity with it, and
 * MainActivity feeds it back in from onCreate or onNewIntent. Inside MainActivity, a LINK action
 * opens a web view fragment for LinkType WEB or a message fragment for LinkType INFO.
 */
package com.zalnolia.todayprice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.fragment.MsgItemContentFragment;
import com.zalnolia.todayprice.fragment.MsgItemContentWebViewFragment;
import com.zalnolia.todayprice.utils.StringUtils;
import com.zalnolia.todayprice.utils.Utils;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class ActionProcessor {
    public static final String ACTION_EXTRA="ACTION_EXTRA";
    public static boolean ProcessAction(Context context,Intent intent){
        boolean ok=false;
        Bundle bundle=intent.getExtras();
        if(bundle!=null) {
            String ActionJson = bundle.getString(ACTION_EXTRA);
            // A missing extra gives a null string, which the string overload turns into false.
            ok= ProcessAction(context,ActionJson);
        }
        return ok;
    }

    public static boolean ProcessAction(Context context,String ActionJson){
        if(!StringUtils.IsNullOrEmpty(ActionJson)){
          try{
              // The anonymous TypeToken subclass keeps the generic Map<String,Object> type, so
              // Gson builds a map rather than a custom object.
              Type objectType=new TypeToken<Map<String,Object>>(){}.getType();
              // Gson reads untyped JSON numbers as Double, which is why the INFO branch casts Id
              // to Double.
              Map<String,Object> actionMap=Utils.GetGson().fromJson(ActionJson,objectType);
              if(actionMap!=null){
                  // Malformed JSON or a JSON null skips this return, and the method falls through
                  // to false.
                  return ProcessAction(context,actionMap);
              }
          }catch (Exception e){
          }
        }
        return false;
    }

    public static boolean ProcessAction(Context context,Map<String,Object> action){
        BaseApplication app=(BaseApplication)context.getApplicationContext();
        if(action!=null&&action.containsKey("Action")) {
            if(!(context instanceof MainActivity)){
                Intent mainIntent=new Intent(context,MainActivity.class);
                // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP sends the
                // intent to onNewIntent when MainActivity is already on top, instead of creating a
                // second instance.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The map is serialized again so it reaches MainActivity through the intent
                // overload.
                mainIntent.putExtra(ACTION_EXTRA, Utils.GetGson().toJson(action));
                context.startActivity(mainIntent);
                // True here only means MainActivity was launched, not that the action matched a
                // known type.
                return true;
            }else{
                MainActivity activity=(MainActivity)context;
                String actionName=(String)action.get("Action");
                // Uppercasing with Locale.US makes the match ignore case, so "link" and "Link"
                // both match.
                if (actionName.toUpperCase(Locale.US).equals("LINK")) {
                    String linkType=(String)action.get("LinkType");
                    if (linkType.toUpperCase(Locale.US).equals("WEB")) {
                        String url=(String)action.get("Url");
                        MsgItemContentWebViewFragment webviewFragment =new MsgItemContentWebViewFragment();
                        Bundle webArgs=new Bundle();
                        webArgs.putString("WebViewUrl",url);
                        activity.startFragment(webviewFragment,webArgs);
                        return true;
                    } else if (linkType.toUpperCase(Locale.US).equals("INFO")) {
                        Double msgId=(Double) action.get("Id");
                        MsgItemContentFragment msgItemContentFragment =new MsgItemContentFragment();
                        Bundle args=new Bundle();
                        // Example: "Id": 42 arrives as 42.0, and intValue() gives 42.
                        args.putInt("msgItemId",msgId.intValue());
                        activity.startFragment(msgItemContentFragment,args);
                        return true;
                    }
                }
            }
        }
        // False covers a null map, a missing "Action" key, and any action or LinkType other than
        // LINK with WEB or INFO.
        return false;
    }
}
