package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.widget.LinearLayout;

/**
 * Static holder for the graph screen; the panel and view are made lazily and kept for the life of
 * the process.
 */
class GraphPanel
{
   private static LinearLayout panel = null;
   private static MoodFaceView graphView = null;
   
   private static Runnable updateTask = new GraphUpdateTask();

   /**
    * BACK is rebound to the graph task each time the panel is shown.
    */
   static void refresh()
   {
      if (panel == null)
      {
         createPanel();
      }
      Fazagraf_Home_M_Activity.setBackHandler(updateTask);
      Fazagraf_Home_M_Activity.replaceGraphView(panel);
   }
   
   /**
    * Needs refresh to have created graphView first.
    */
   public static void startCycle(int count, int repeat)
   {
      graphView.startCycle(count, repeat);
   }
   
   public static void setState(int mode, int state, float level)
   {
      graphView.setState(mode, state, level);
   }

   /**
    * Busy-waits on the calling thread until the view stops running; it blocks for as long as that
    * takes.
    */
   public static void drain()
   {
      if (graphView != null)
      {
         graphView.finish();
         while (graphView.isRunning())
         {
            // выполнить холостой цикл
         }
      }
   }
   
   private static void createPanel()
   {
      if (panel == null)
      {
         // создать область (столбец) для размещения всех непосредственно и опосредованно связанных с ней представлений (виджетов)
         panel = UiHelper.createWeightedLayout(1.0f);
         // создать представление для отображения примитивной графики
         graphView = new MoodFaceView(Fazagraf_Home_M_Activity.getInstance());
         // отвести графическому представлению возможность максимального "расталкивания" соседних представлений
         UiHelper.setLayoutWeight(graphView, 1.0f, true);
         // создание графики
         setState(0, 0, 10.0f);
         panel.addView(graphView);
      }
   }
}
