// Stand-in for the Castles CTOS SDK's CTOS.CtMDBConfig (the device SDK is not served here): the
// cashless-device configuration that io.vend.castles.CastlesSdk fills by field name and hands to
// CtMDB.configSet.
package CTOS;

public class CtMDBConfig {
    public int Level;
    public int CountryCode;
    public int ScaleFactor;
    public int DecimalPlaces;
    public int ManufacturerCode;
    public int SoftVer;
    public int RSPTime;
    public int Miscellaneous;

    public CtMDBConfig() {
    }
}
