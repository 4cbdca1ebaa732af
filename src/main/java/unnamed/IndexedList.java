/*
 * Keeps an ordered Vector of items, indexed by position, which Track walks through.
 */
package unnamed;

import java.util.Vector;

public final class IndexedList implements MediaEntry{
   public Vector items=new Vector();
   public final void insert(int index,Object obj){
      items.insertElementAt(obj,index);
   }
   public final Object get(int index){
      return items.elementAt(index);
   }
   public final boolean addAll(Vector playlist){
      int index=0;
      // Each element goes in at its own index, so the whole playlist lands in order before any
      // items already present.
      for(;index<playlist.size();index++){
         insert(index,playlist.elementAt(index));
      }
      if(index>0){
         return true;
      }
      return false;
   }
   public final Track iterator(){
      return new Track(this);
   }
   public final int size(){
      return items.size();
   }
}
