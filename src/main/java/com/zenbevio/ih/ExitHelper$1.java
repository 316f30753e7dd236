package com.zenbevio.ih;

final class ExitHelper$1 implements Runnable {
   public void run() {
      System.exit(0);
   }
}
