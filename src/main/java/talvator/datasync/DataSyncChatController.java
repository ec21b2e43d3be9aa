/*
 * Bridges chat traffic into the data sync layer. A singleton, on construction, registers a
 * broadcast receiver for chatroom intents and a contact handler with the contact system; dispose
 * removes both. Incoming chat bundles are routed by their conversationId to the matching feed and
 * handed to the sync manager, and a bundle with no matching feed is dropped. The contact handler
 * claims the connector type and, when asked to act on a group contact, opens that contact's chat.
 * dispose clears the singleton, so a later getInstance builds a new controller.
 */
package talvator.datasync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atak.core.akb;

import com.galdetix.android.chat.ChatManagerMapComponent;
import com.galdetix.android.cot.CotMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

public class DataSyncChatController implements akb {
   private final Context context;
   private final BroadcastReceiver receiver;
   private static final String chatTag = "GeoChatController";
   private static DataSyncChatController instance;
   private final DataSyncChatController.ChatContactHandler contactHandler;

   private DataSyncChatController(Context plugin) {
      // The static reference is assigned before registration, so it is already set while the
      // constructor is still running; getInstance assigns it again afterwards.
      instance = this;
      this.context = plugin;
      AtakBroadcast broadcaster = AtakBroadcast.a();
      this.receiver = new BroadcastReceiver() {
         public void onReceive(Context ctx, Intent intent) {
            Bundle data = intent.getBundleExtra("MESSAGE");
            if (data != null) {
               String conversationId = data.getString("conversationId");
               // The conversationId is used as the feed uid. An id with no matching feed leaves
               // feed null, and the message is ignored.
               Feed feed = FeedRepository2.getInstance().getFeed(conversationId);
               if (feed != null) {
                  DataSyncUtils.getSyncManager().handleChat(feed, data);
               }
            }
         }
      };
      broadcaster.a(this.receiver, new AtakBroadcast.DocumentedIntentFilter("com.galdetix.android.datasync.chatroom"));
      this.contactHandler = new DataSyncChatController.ChatContactHandler(plugin);
      CotMapComponent.c().d().a(this.contactHandler);
   }

   /**
    * Creates the single instance lazily. The context passed on later calls is ignored until
    * dispose clears the instance.
    */
   public static synchronized DataSyncChatController getInstance(Context pluginContext) {
      if (instance == null) {
         instance = new DataSyncChatController(pluginContext);
      }

      return instance;
   }

   public void dispose() {
      if (this.receiver != null) {
         AtakBroadcast.a().a(this.receiver);
      }

      CotMapComponent.c().d().b(this.contactHandler);
      // Clearing the reference lets the next getInstance create a fresh controller with new
      // registrations.
      instance = null;
   }

   private static class ChatContactHandler extends com.galdetix.android.contact.e.b {
      private final Context appContext;
      private static final String handlerTag = "DataSyncChatContactHandler";

      public ChatContactHandler(Context appContext) {
         this.appContext = appContext;
      }

      public boolean a(String type) {
         return FileSystemUtils.isEquals(type, "connector.plugin");
      }

      public String b() {
         return "Contact handler for the " + this.appContext.getString(R.string.app_name);
      }

      public boolean a(com.galdetix.android.contact.e.a contact) {
         return false;
      }

      public String a() {
         return this.appContext.getString(R.string.chat);
      }

      public boolean a(String type, String contactUid, String value) {
         com.galdetix.android.contact.c contact = com.galdetix.android.contact.n.a().b(contactUid);
         // Only group contacts open a chat. Any other contact is still reported as handled.
         if (contact instanceof GroupContact) {
            ChatManagerMapComponent.b().a((com.galdetix.android.contact.t)contact, true);
            return true;
         } else {
            return true;
         }
      }

      public Object a(String type, com.galdetix.android.contact.e.a contact, String key, String value) {
         return null;
      }
   }
}
