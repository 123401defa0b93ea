package Leo;

/**
 * Plain data for one mission row: name, progress counts, reward text, completion flag.
 */
public final class MissionEntry {
     public String name;

     public int have;
     public int require;
     public String reward;
     public boolean complete;

     public int id;
     public int level;
}
