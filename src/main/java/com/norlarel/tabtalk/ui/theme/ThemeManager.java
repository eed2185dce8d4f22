/*
 * Loads the resources of an external theme package and answers styling queries from it, or lets
 * callers fall back to the app's own attributes and drawables. init builds the static instance
 * only when the theme preference is -1 and the package named by themePkg has both a
 * TabletTalkTheme style and a baseTheme string. Otherwise instance stays null and active stays
 * false. Static readers check active before using instance, so init and reset always change both
 * fields together. Instance methods turn attribute names into ids with getIdentifier in the theme
 * package and read values through the TabletTalkTheme theme, caching ids in attrIds and
 * resolvedIds.
 */
package com.norlarel.tabtalk.ui.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.Preferences;

import java.util.HashMap;

public final class ThemeManager {
   /**
    * Attribute names whose theme resource ids cacheAttrs stores in resolvedIds when the instance
    * is built.
    */
   private static final String[] AVATAR_ATTRS = new String[]{"avatar", "avatarSmallMulti", "arrowSend", "arrowRecv"};
   /**
    * Read in this order against the Compose style by the no-argument getStyledAttributes, so
    * callers index composeBg at 0 through sendBtn at 3.
    */
   private static final String[] COMPOSE_ATTRS = new String[]{"composeBg", "composeTextColor", "composeBtnSearch", "sendBtn"};
   /**
    * Order of the TypedArray from getConvoAttributes; index i holds CONVO_ATTRS[i].
    */
   private static final String[] CONVO_ATTRS = new String[]{"convoBg", "composeBg", "composeTextColor", "sendBtn"};
   /**
    * Order of the TypedArray from getAttributes, from inboxItemBg at 0 to inboxDraftColor at 6.
    */
   private static final String[] INBOX_ATTRS = new String[]{"inboxItemBg", "inboxItemBgNew", "inboxItemBgSelected", "avatar", "avatarMulti", "inboxCountColor", "inboxDraftColor"};
   /**
    * Order of the TypedArray from getMessageListAttributes.
    */
   private static final String[] MSG_ATTRS = new String[]{"avatar", "msgListItemBorder", "msgIndDelivered", "msgIndError"};
   /**
    * Order of the TypedArray from obtainThemeAttributes, ending with msgBlockPadding.
    */
   private static final String[] MSG_BLOCK_ATTRS = new String[]{"msgSendBg", "msgRecvBg", "msgBlockSendBg", "msgBlockRecvBg", "msgBlockPadding"};
   /**
    * Order of the TypedArray from obtainAttrs, the only list that is resolved through the
    * getAttrId cache.
    */
   private static final String[] POPUP_ATTRS = new String[]{"popupBg", "popupTitleBg", "sendBtn", "popupBtnCall", "popupBtnOpen", "popupBtnExit", "avatar"};
   /**
    * True only while instance holds a loaded theme; the static readers dereference instance
    * whenever this flag is set.
    */
   public static boolean active = false;
   public static ThemeManager instance;
   /**
    * One of ThemeMode.DARK_ID, LIGHT_ID or DEFAULT_ID, taken from the package's baseTheme string.
    */
   public int baseTheme;
   private Context appContext;
   /**
    * Maps an attribute name to its attr id in the theme package; getAttrId fills it, and a 0 for a
    * missing name is cached too.
    */
   private final HashMap<String, Integer> attrIds = new HashMap<String, Integer>();
   private String packageName;
   /**
    * Maps an attribute name to the resource id the theme assigns it; getStyleId and cacheAttrs
    * fill it.
    */
   private final HashMap<String, Integer> resolvedIds = new HashMap<String, Integer>();
   private Resources resources;
   private Resources.Theme theme;

   /**
    * Throws NameNotFoundException when the package is not installed, has no TabletTalkTheme style,
    * or has no baseTheme string, so init handles all three the same way.
    */
   private ThemeManager(Context context, String concernedPkg) throws PackageManager.NameNotFoundException {
      this.appContext = context.getApplicationContext();
      this.resources = context.getPackageManager().getResourcesForApplication(concernedPkg);
      this.packageName = concernedPkg;
      this.theme = this.resources.newTheme();
      // getIdentifier returns 0 for a missing name, and 0 equals Resources.ID_NULL.
      int resId = this.resources.getIdentifier("TabletTalkTheme", "style", this.packageName);
      if(resId == Resources.ID_NULL) {
         throw new PackageManager.NameNotFoundException();
      } else {
          try {
              // A missing baseTheme string gives id 0, so getString throws NotFoundException,
              // which is rethrown below as NameNotFoundException.
              int idForAttr = resources.getIdentifier("baseTheme", "string", packageName);
              String baseString = resources.getString(idForAttr);
              String message = "ThemeLoader const: base = " + baseString;
              // Matching ignores case, so "Dark" and "DARK" both give DARK_ID; any value other
              // than dark or light gives DEFAULT_ID.
              if (baseString.equalsIgnoreCase("dark")) {
                  baseTheme = ThemeMode.DARK_ID;
              }
              else if (baseString.equalsIgnoreCase("light")) {
                  baseTheme = ThemeMode.LIGHT_ID;
              }
              else {
                  baseTheme = ThemeMode.DEFAULT_ID;
              }
          }
          catch (Resources.NotFoundException ex) {
              throw new PackageManager.NameNotFoundException();
          }

          // The style has to be applied before cacheAttrs runs, because cacheAttrs reads the
          // avatar attributes through this theme.
          theme.applyStyle(resId, true);
          this.cacheAttrs();
      }
   }

   /**
    * Returns the package's base theme while a theme is active, and otherwise the stored
    * preference, which can be -1 if init saw -1 but could not load the package.
    */
   public static int getThemeId(Context context) {
      int baseTheme;
      if(active) {
         baseTheme = instance.baseTheme;
      } else {
         baseTheme = Preferences.getInstance(context).getTheme();
      }

      return baseTheme;
   }

   /**
    * Reads msgAvatarAlignRight from the active theme, or else from the context's theme, with a
    * default of true, and returns its negation; an unset attribute therefore means no left avatar.
    */
   public static boolean hasLeftAvatar(Context context) {
      TypedArray attributes;
      if (active) {
         attributes = instance.theme.obtainStyledAttributes(new int[] {instance.getAttrId("msgAvatarAlignRight")});
      } else {
         attributes = context.obtainStyledAttributes(new int[] { R.attr.msgAvatarAlignRight });
      }
      boolean alignRight = attributes.getBoolean(0, true);
      attributes.recycle();
      return !alignRight;
   }

   /**
    * Reads sendBtnUseText from the active theme or else the context's theme; it is false when
    * unset.
    */
   public static boolean isTextSendButton(Context context) {
      TypedArray array;
      if(active) {
         array = instance.theme.obtainStyledAttributes(new int[] {instance.getAttrId("sendBtnUseText")});
      } else {
         array = context.obtainStyledAttributes(new int[] { R.attr.sendBtnUseText });
      }
      boolean value = array.getBoolean(0, false);
      array.recycle();
      return value;
   }

   /**
    * Reads statusFloat from the active theme or else the context's theme; it is false when unset.
    */
   public static boolean usesFrameInbox(Context context) {
      TypedArray array;
      if(active) {
         array = instance.theme.obtainStyledAttributes(new int[] {instance.getAttrId("statusFloat")});
      } else {
         array = context.obtainStyledAttributes(new int[] { R.attr.statusFloat });
      }
      boolean value = array.getBoolean(0, false);
      array.recycle();
      return value;
   }

   // Resolves the resource id that the theme assigns to the given attribute, caching the result.
   private int getStyleId(String attr) {
      int id;
      if(this.resolvedIds.containsKey(attr)) {
         id = this.resolvedIds.get(attr);
      } else {
         // The first step maps the name to an attr id in the package; the next lines read which
         // resource the theme points that attribute at, giving 0 when it points at none.
         id = this.resources.getIdentifier(attr, "attr", this.packageName);
         TypedArray array = this.theme.obtainStyledAttributes(new int[] {id});
         id = array.getResourceId(0, 0);
         array.recycle();
         // A miss is cached as 0 as well, so later calls skip both lookups.
         this.resolvedIds.put(attr, id);
      }

      return id;
   }

   /**
    * Leaves instance set and active true only on success; any other theme preference, or a package
    * that fails to load, reaches the fallback below and clears both.
    */
   public static void init(Context appCtx) {
      Preferences prefs = Preferences.getInstance(appCtx);
      if(prefs.getTheme() == -1) {
         // themePkg is read only when the theme preference is -1.
         String pkg = Preferences.getPreferences(appCtx).getString("themePkg", null);

          try {
              instance = new ThemeManager(appCtx, pkg);
              active = true;
              return;
          } catch (PackageManager.NameNotFoundException ex) {

          }
      }

      instance = null;
      active = false;
   }

   // Looks up the attribute id in the theme package, caching the result.
   private int getAttrId(String attr) {
      int id;
      if(this.attrIds.containsKey(attr)) {
         id = this.attrIds.get(attr);
      } else {
         // Unlike getStyleId, this returns the attr id itself rather than the value the theme
         // assigns to it.
         id = this.resources.getIdentifier(attr, "attr", this.packageName);
         this.attrIds.put(attr, id);
      }

      return id;
   }

   /**
    * Empties both caches and drops the instance, then clears active so the static readers fall
    * back to the context's own attributes.
    */
   public static void reset() {
      if (instance != null) {
         ThemeManager current = instance;
         current.resolvedIds.clear();
         current.attrIds.clear();
         instance = null;
      }

      active = false;
      instance = null;
   }

   /**
    * Fills resolvedIds for AVATAR_ATTRS in one obtainStyledAttributes call. Index i of the result
    * matches AVATAR_ATTRS[i], and 0 is stored where the theme sets no resource.
    */
   private void cacheAttrs () {
      int[] ids = new int[AVATAR_ATTRS.length];
      for (int i = 0; i < AVATAR_ATTRS.length; i++) {
         ids[i] = resources.getIdentifier(AVATAR_ATTRS[i], "attr", packageName);
      }

      TypedArray a = theme.obtainStyledAttributes(ids);
      for (int i = 0; i < a.length(); i++) {
         resolvedIds.put(AVATAR_ATTRS[i], a.getResourceId(i, 0));
      }

      a.recycle();
   }

   /**
    * Returns the POPUP_ATTRS values from the base theme in array order; as with every TypedArray
    * returned here, the caller should recycle it.
    */
   public final TypedArray obtainAttrs() {
      int[] ids = new int[POPUP_ATTRS.length];
      for (int i = 0; i < POPUP_ATTRS.length; i++) {
         ids[i] = getAttrId(POPUP_ATTRS[i]);
      }

      return theme.obtainStyledAttributes(ids);
   }

   /**
    * style names an attribute whose value is a style. Returns null when the theme sets none;
    * otherwise reads ids from that style applied to a fresh theme.
    */
   public final TypedArray getStyledAttributes (String style, int[] ids) {
      int styleId = getStyleId(style);
      if (styleId == Resources.ID_NULL) return null;
      Resources.Theme theme = resources.newTheme();
      theme.applyStyle(styleId, true);
      return theme.obtainStyledAttributes(styleId, ids);
   }

   public final Drawable getDrawable (int defId) {
      int resId = 0;
      // Only the six link-state drawables map to theme attributes; for any other defId, resId
      // stays 0 and the app's own drawable is returned.
      switch (defId) {
          case R.drawable.connected_bt:
              resId = getAttrId("btnConnectedBt");
              break;
          case R.drawable.connected_wifi:
              resId = getAttrId("btnConnectedWifi");
              break;
          case R.drawable.connecting_bt:
              resId = getAttrId("btnConnectingBt");
              break;
          case R.drawable.connecting_wifi:
              resId = getAttrId("btnConnectingWifi");
              break;
          case R.drawable.disconnected_bt:
              resId = getAttrId("btnDisabledBt");
              break;
          case R.drawable.disconnected_wifi:
              resId = getAttrId("btnDisabledWifi");
      }

      String message = "getLinkButton attr=" + resId;
      Drawable drawable = null;
      if (resId != 0) {
         TypedArray attributes = theme.obtainStyledAttributes(new int[]{resId});
         drawable = attributes.getDrawable(0);
         attributes.recycle();
      }

      // Falls back to the app drawable when the attribute is missing or gives no drawable; for
      // example, R.drawable.connected_wifi with no btnConnectedWifi returns the app's
      // connected_wifi.
      return drawable == null ? appContext.getResources().getDrawable(defId) : drawable;
   }

   /**
    * resId is looked up in the theme package's resources, and defaultResId in the app's own.
    */
   public final Drawable getDrawable (int resId, int defaultResId) {
      try {
         return resources.getDrawable(resId);
      } catch (Resources.NotFoundException e) {
         return appContext.getResources().getDrawable(defaultResId);
      }
   }

   /**
    * Resolves attr through getStyleId. When the theme sets nothing, the id is 0, getDrawable
    * throws NotFoundException, and the method returns null.
    */
   public final Drawable getBackgroundDrawable(String attr) {
      int resId = getStyleId(attr);
      try {
         return resources.getDrawable(resId);
      }
      catch (Resources.NotFoundException e) {
         return null;
      }
   }

   /**
    * Keeps the item's current icon when item is null or the attribute gives no drawable.
    */
   public final void setMenuIcon (MenuItem item, String attr) {
      Drawable drawable = getDrawableForAttr(attr);
      if (item != null && drawable != null) {
         item.setIcon(drawable);
      }
   }

   /**
    * Does nothing when getDrawable(String) finds no drawable for attr.
    */
   public final void applyBackground (View view, String attr) {
      Drawable drawable = getDrawable(attr);
      if (drawable != null) {
         IntentFactory.setBackgroundDrawable(view, drawable);
      }
   }

   /**
    * Returns the INBOX_ATTRS values from the base theme in array order, looked up without the
    * getAttrId cache.
    */
   public final TypedArray getAttributes() {
      int[] ids = new int[INBOX_ATTRS.length];
      for (int i = 0; i < INBOX_ATTRS.length; i++) {
         ids[i] = resources.getIdentifier(INBOX_ATTRS[i], "attr", packageName);
      }

      return theme.obtainStyledAttributes(ids);
   }

   /**
    * Does the same lookup as getBackgroundDrawable: the theme's resource id from getStyleId, with
    * null returned when that id is not found.
    */
   public final Drawable getDrawable(String attr) {
      int resId = getStyleId(attr);
      try {
         return resources.getDrawable(resId);
      } catch (Resources.NotFoundException e) {
         return null;
      }
   }

   /**
    * Returns the CONVO_ATTRS values from the base theme in array order.
    */
   public final TypedArray getConvoAttributes() {
      int[] ids = new int[CONVO_ATTRS.length];
      for (int i = 0; i < CONVO_ATTRS.length; i++) {
         ids[i] = resources.getIdentifier(CONVO_ATTRS[i], "attr", packageName);
      }

      return theme.obtainStyledAttributes(ids);
   }

   /**
    * Reads the drawable directly from the theme's attribute value instead of going through a
    * cached resource id; returns null when the attribute is missing or unset.
    */
   public final Drawable getDrawableForAttr (String attr) {
      String message = "ThemeLoader getDrawableForAttr " + attr;
      int resId = resources.getIdentifier(attr, "attr", packageName);
      Drawable drawable = null;
      if (resId != 0) {
          TypedArray attributes = theme.obtainStyledAttributes(new int[]{resId});
          drawable = attributes.getDrawable(0);
         attributes.recycle();
      }

      return drawable;
   }

   /**
    * Applies the package's Compose style to a fresh theme, so these values come from that style
    * and not from TabletTalkTheme.
    */
   public final TypedArray getStyledAttributes() {
      int styleId = resources.getIdentifier("Compose", "style", packageName);
      int[] ids = new int[COMPOSE_ATTRS.length];
      for (int i = 0; i < COMPOSE_ATTRS.length; i++) {
         ids[i] = resources.getIdentifier(COMPOSE_ATTRS[i], "attr", packageName);
      }

      Resources.Theme t = resources.newTheme();
      t.applyStyle(styleId, true);
      return t.obtainStyledAttributes(ids);
   }

   /**
    * Falls back to a transparent drawable only when the attribute name is missing from the
    * package; an attribute that exists but is unset gives null.
    */
   public final Drawable getSeparatorDrawable(String attr) {
      int resId = resources.getIdentifier(attr, "attr", packageName);
      Drawable drawable = null;
      if (resId != 0) {
         TypedArray attributes = theme.obtainStyledAttributes(new int[]{resId});
         drawable = attributes.getDrawable(0);
         attributes.recycle();
      }
      else {
          drawable = appContext.getResources().getDrawable(android.R.color.transparent);
      }

      return drawable;
   }

   /**
    * Returns the MSG_ATTRS values from the base theme in array order.
    */
   public final TypedArray getMessageListAttributes() {
      int[] ids = new int[MSG_ATTRS.length];
      for (int i = 0; i < MSG_ATTRS.length; i++) {
         ids[i] = resources.getIdentifier(MSG_ATTRS[i], "attr", packageName);
      }

      return theme.obtainStyledAttributes(ids);
   }

   /**
    * Returns the MSG_BLOCK_ATTRS values from the base theme, so callers read msgBlockPadding at
    * index 4.
    */
   public final TypedArray obtainThemeAttributes() {
      int[] ids = new int[MSG_BLOCK_ATTRS.length];
      for (int i = 0; i < MSG_BLOCK_ATTRS.length; i++) {
         ids[i] = resources.getIdentifier(MSG_BLOCK_ATTRS[i], "attr", packageName);
      }

      return theme.obtainStyledAttributes(ids);
   }
}
