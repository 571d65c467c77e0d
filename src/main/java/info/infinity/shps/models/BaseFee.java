package info.infinity.shps.models;

/**
 * A student's fee account at Students/<roll>/BaseFee; the amounts are whole rupees kept as strings.
 */
public class BaseFee {
    public String totalFee, paidFee, dueFee;

    /**
     * Firebase uses this empty constructor and the public fields to build the object from a
     * snapshot.
     */
    public BaseFee() {
    }

    public BaseFee(String totalFee, String paidFee, String dueFee) {
        this.totalFee = totalFee;
        this.paidFee = paidFee;
        this.dueFee = dueFee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getPaidFee() {
        return paidFee;
    }

    public String getDueFee() {
        return dueFee;
    }
}
