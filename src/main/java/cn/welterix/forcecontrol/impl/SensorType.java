/*
 * Describes a sensor type by company value, company display name, model string and baud rate, all
 * set only in the constructor and read back through getters.
 */
package cn.welterix.forcecontrol.impl;

public class SensorType {
    private String companyName;
    private String models;
    private BaudRate baudRate;
    private Company company;

    public SensorType(Company company, String companyName, String models, BaudRate baudRate) {
        this.company = company;
        this.companyName = companyName;
        this.models = models;
        this.baudRate = baudRate;
    }

    public Company getCompany() {
        return company;
    }
    
    public String getCompanyName() {
        return companyName;
    }

    public String getModels() {
        return models;
    }

    public BaudRate getBaudRate() {
        return baudRate;
    }
}
