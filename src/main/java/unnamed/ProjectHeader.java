package unnamed;

/**
 * The content of a header file (ProjectCodec.writeProjectData / readProject): two version numbers,
 * one IntTriple per bus and per send with one for the master and two more, five bytes, three flags,
 * a count and four named lists.
 */
public class ProjectHeader {
    public int engineVersion;
    public int formatVersion;
    public IntTriple[] busTriples;
    public IntTriple masterTriple;
    public IntTriple[] auxTriples;
    public IntTriple extraTriple;
    public IntTriple tailTriple;
    public byte byte1;
    public byte byte2;
    public byte byte3;
    public byte byte4;
    public byte byte5;
    public boolean flag1;
    public boolean flag2;
    public boolean flag3;
    public int count;
    public ListInfo nameQ;
    public ListInfo nameR;
    public ListInfo nameS;
    public ListInfo nameT;
}
