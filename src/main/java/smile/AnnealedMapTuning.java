package smile;

// Parameters that control the MAP algorithm.
public class AnnealedMapTuning {
    /**
     * Tuning fields are package-private, so only code in smile can set them.
     */
    int kMAP;
    double kRFC;
    double kReheat;
    int randSeed;
    int numCycle;
    double speed;
    int iReheatSteps;
    int iStopSteps;
    double Tmin;
    double Tinit;
}
