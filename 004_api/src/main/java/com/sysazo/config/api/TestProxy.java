/*
 * Command-line check of a remote release node. It connects through a socket gate node configured
 * to disallow client-side calls and prints the remote version. It then uploads the same local jar
 * ten times under fresh random names, printing start and finish times in milliseconds around each
 * upload. After each upload it asks the node for the stored jar size and prints a warning line
 * when that differs from the local file length. The hash sent with every upload is computed once,
 * before the loop.
 */
package com.sysazo.config.api;

import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;
import com.sysazo.config.utils.Hash;

import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TestProxy {
    
    public static void main(String[] args) throws Exception {

        // Create Configuration
        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();

        // Do not allow calling on client side
        gateNodeConfiguration.addInt("DISABLE_CLIENT_CALLING", 1);

        SocketGateNode httpGateNode = new SocketGateNode(gateNodeConfiguration);
        GateNodeProxy gateNodeProxy = httpGateNode.connect("https://localhost:8020", "admin", "");
        // The cast requires the connection to provide a ReleaseNodeProxy; any other proxy type
        // fails here with ClassCastException.
        ReleaseNodeProxy proxy = (ReleaseNodeProxy) gateNodeProxy.getProxy();
        
        String version = proxy.getVersion();
        
        System.out.println("Remote version: " + version);
        
        File file = new File("node/lib/utils.jar");
        long fileSize = file.length();
        String fileHash = Hash.toHex(Hash.forFile(file));

        for (int i = 0; i < 10; i++) {
            // A new random name on each pass keeps the ten uploads from reusing one name.
            String fileName = UUID.randomUUID().toString();

            System.out.println("Uploading file '" + file.getName() + "' with size '" + fileSize + "' as '" + fileName
                    + "'");

            System.out.println("Start at " + System.currentTimeMillis());

            // Upload a file
            try ( InputStream in = new FileInputStream(file)) {
                // The upload path carries a libs/ prefix, while getJarSize below receives the bare
                // name. SizedInputStream passes the known length along with the stream.
                proxy.uploadUpdateFile("libs/" + fileName, fileHash, new SizedInputStream(in, fileSize), null);
            }

            System.out.println("Finished at " + System.currentTimeMillis());

            long size = proxy.getJarSize(fileName);
            System.out.println("Found jar size '" + size + "'");
            
            if (fileSize != size) {
                System.out.println("!!! Different " + size + " x " + fileSize);
            }
        }   
    }

    private static boolean uploadJar(
            ReleaseNodeProxy proxy, String name) throws Exception {
        return true;
    }
    
    /**
     * Reads node-jars.txt from the classpath and returns its trimmed, non-blank lines in file
     * order. A missing resource is reported as an IOException.
     */
    private static String[] getNodeJarsList() throws IOException {
        List<String> jars = new ArrayList<>();
        try (InputStream in = TestProxy.class.getResourceAsStream("/com/sysazo/config/api/node-jars.txt")) {
            if (in == null) {
                throw new IOException("node-jars.txt not found!");
            }
            // Without an explicit charset, InputStreamReader decodes with the platform default
            // encoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                jars.add(line);
            }
        }
        return jars.toArray(new String[0]);
    }
    
    
    
}
