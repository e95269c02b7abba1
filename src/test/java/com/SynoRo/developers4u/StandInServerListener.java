package com.SynoRo.developers4u;

import jobsite.JobSiteServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in job-site server (stubs/) once before the tests and stops it after them. It
 * uses the certificate that the build made, which the tests also trust.
 */
public class StandInServerListener extends RunListener {

    private static JobSiteServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (server == null) {
            server = JobSiteServer.start(System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword").toCharArray(),
                    "stubs/jobsite/reference-data.txt");
        }
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }
}
