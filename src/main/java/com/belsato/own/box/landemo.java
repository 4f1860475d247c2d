/*
 * Two static routines each create a lanSend and call a setup method on it: lanseach calls join and
 * lanseach2 calls join2. Each then sends the user-message request repeatedly and closes the sender
 * in a finally block. Any exception is caught and only printed, so callers never see a failure.
 */
package com.belsato.own.box;

public class landemo {
   public static String msg = null;
   public static String hostName = null;
   public static String ip = null;

   public static void lanseach() {
      try {
         lanSend getmsg = new lanSend();
         try {
            getmsg.join();

            // Four sends, each followed by a 500 ms sleep, so the call blocks for about two
            // seconds before the sender is closed.
            for(int i = 0; i < 4; ++i) {
               getmsg.sendGetUserMsg();
               Thread.currentThread();
               Thread.sleep(500L);
            }
         } finally {
            // Reached even when an earlier step throws; the catch only prints a message.
            getmsg.closesender();
         }
      } catch (Exception e) {
         System.out.println("*****获取本地用户信息出错*****");
      }

   }

   public static void lanseach2() {
      try {
         lanSend getmsg = new lanSend();
         try {
            getmsg.join2();

            for(int i = 0; i < 4; ++i) {
               getmsg.sendGetUserMsg();
               Thread.currentThread();
               Thread.sleep(500L);
            }
         } finally {
            getmsg.closesender();
         }
      } catch (Exception e) {
         System.out.println("*****获取本地用户信息出错*****");
      }

   }
}
