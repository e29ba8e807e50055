/*
 * Extends BaseParams with a HashMap copy of the given map and an unmodifiable view over that copy,
 * which reflects later writes to mutableMap.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMapConfig extends BaseParams {
   public Map mutableMap;
   public Map readOnlyMap;

   public AbstractMapConfig(BaseParamsType type, float firstValue, int firstCount, int secondCount, int thirdCount, float secondValue, boolean flag, Map map) {
      super(type, firstValue, firstCount, secondCount, thirdCount, secondValue, flag);
      this.initMaps(map);
   }

   public final void initMaps(Map map) {
      this.mutableMap=new HashMap<>();
      // A null map gives two empty maps instead of an exception.
      if(map!=null){
         this.mutableMap.putAll(map);
      }
      this.readOnlyMap=Collections.unmodifiableMap(mutableMap);
   }
}
