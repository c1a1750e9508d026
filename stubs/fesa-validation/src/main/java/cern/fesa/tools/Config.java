package cern.fesa.tools;

/**
 * Stand-in for the FESA tools configuration, which no registry serves: the wizard only passes a
 * new instance to the validator, so it carries no settings.
 */
public class Config {
}
