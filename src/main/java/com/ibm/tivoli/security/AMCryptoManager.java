/*
 * Encrypts and decrypts strings, whole text files and property files with a symmetric JCE cipher,
 * writing each ciphertext as dash-separated decimal byte values. The single shared instance reads
 * its cipher settings and key once, when it is built, from system properties, optionally merged
 * from a classpath resource first. Every encrypt and decrypt call then uses the same
 * transformation_ and secKey_. Encrypted text files start with an encrypted marker line, and
 * encrypted property files carry a plain marker entry, so the decrypting side can reject input
 * that lacks them. main exposes key generation, value encryption and property-file conversion as
 * command-line options.
 */
package com.ibm.tivoli.security;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AMCryptoManager {

    /**
     * Copyright
     */
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor\n" +
        "5724-L62\n\n" +
        "(C) Copyright Sample Vendor 2008 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n\n";

    /**
     * The @(#) string.
     */
    public static final String ID =
    "@(#)23 1.2.1.2 itcam.common/java/com/ibm/tivoli/security/AMCryptoManager.java," +
    " itcam.common, itcam_wr_7103, 20120828FP3IF3 8/30/10 14:22:42";

    public static final String MAINT = "@(#)PK73727";
    
    /**
     * Lazily created by getInstance; the constructor is private, so every caller shares one key
     * and cipher configuration.
     */
    private static AMCryptoManager instance_ = null;

    // default key in dash-separated byte form; overridden by am.encode.key
    private transient String pKey_ = "0-0-0-0-0-0-0-0";
    /**
     * Null means KeyGenerator and the key spec use the default provider lookup; Cipher.getInstance
     * never uses this field.
     */
    private transient String provider_ = null;
    private transient String algorithm_ = null;
    /**
     * Zero or less means the key generator keeps its own default size; it is set only from
     * am.encode.keylength.
     */
    private transient int keylength_ = 0;
    private transient String mode_ = null;
    private transient String padding_ = null;
    /**
     * Built once in the constructor as algorithm/mode/padding, for example "DES/ECB/PKCS5Padding"
     * when no am.encode.* properties are set.
     */
    private transient String transformation_ = null;
    /**
     * Stays null if loadKey fails in the constructor, and then every encrypt and decrypt call ends
     * in a RemoteException.
     */
    private transient SecretKey secKey_ = null;

    /**
     * Plaintext marker that encryptFile encrypts as the first output line and decryptFile expects
     * back after decrypting that line.
     */
    private static final String sanityKey_ = "# AM Props";
    /**
     * Stored unencrypted as a key/value pair in encrypted property files; a file without this
     * exact pair is treated as not encrypted.
     */
    private static final String sanityPropKey_ = "94-61-2";
    private static final String sanityPropVal_ = "9-45-38";

    /**
     * Holds the result of the latest getDecodedProps call, which is null until that method
     * succeeds.
     */
    private Properties decodedProps_ = null;

    /**
     * Null when encode.properties.filename is unset, and "" when it is set but the resource was
     * not found; printAMCryptoProps reports both cases as defaults.
     */
    private String encodePropFile_ = null;


    /**
     * The outer null check skips locking once the instance exists; the inner check, under the
     * class lock, stops two racing threads from building two instances.
     */
    public static AMCryptoManager getInstance() {
        if (instance_ == null) {
            synchronized(AMCryptoManager.class) {
                if (instance_ == null) {
                    instance_ = new AMCryptoManager();
                }
            }
        }
        return instance_;
    }

    // singleton / use getInstance().
    private AMCryptoManager() {
        // The constructor never throws; any failure is printed, and the fields keep whatever
        // values were set before it.
        Properties sysProps;
        try {
            sysProps = System.getProperties();
        } catch (Exception e) {
            System.err.println("AMCryptoManager: Exception while accessing system properties.");
            e.printStackTrace();
            sysProps = new Properties();
        }

        try {
            // Entries in this classpath resource are put into sysProps before any am.encode.*
            // lookup, so they replace same-named system properties for this configuration.
            encodePropFile_ = sysProps.getProperty("encode.properties.filename");
            if (encodePropFile_ != null) {
                try {
                    // Resolved through this class's loader, so the name is a classpath resource
                    // path, not a file system path.
                    InputStream encPropStream = getClass().getClassLoader().getResourceAsStream(encodePropFile_);
                    if (encPropStream != null) {
                        Properties defaultProps = new Properties();
                        defaultProps.load(encPropStream);
                        Enumeration propNames = defaultProps.propertyNames();
                        while(propNames.hasMoreElements()) {
                            String propName = (String) propNames.nextElement();
                            Object propVal = defaultProps.get(propName);
                            try {
                                sysProps.put(propName, propVal);
                            } catch (Exception e) {
                                System.err.println("AMCryptoManager: Unable to add property "+propName+" with value "+propVal);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A missing resource is not an error; the empty string only changes what
                        // printAMCryptoProps reports.
                        encodePropFile_ = "";
                    }
                } catch (Exception e) {
                    System.err.println("AMCryptoManager: Exception while reading encryption properties file:"
                                       + encodePropFile_ + "  Using default encoding properties.");
                    e.printStackTrace();
                }
            }

            // key
            String val = sysProps.getProperty("am.encode.key");
            // Without am.encode.key the default string in pKey_ is used as the key bytes.
            if (val != null) {
                pKey_ = val;
            }

            // provider
            provider_ = sysProps.getProperty("am.encode.provider");

            // algorithm
            algorithm_ = sysProps.getProperty("am.encode.algorithm", "DES");

            // keylength
            String keylen = sysProps.getProperty("am.encode.keylength");
            if (keylen != null) {
                try {
                    // A value such as "abc" is reported and treated as 0, the same as an unset
                    // keylength.
                    keylength_ = Integer.parseInt(keylen);
                } catch (NumberFormatException nfe) {
                    System.out.println("am.encode.keylength could not be parsed as an integer. Using default keylength.");
                    keylength_ = 0;
                }
            }

            // mode
            mode_ = sysProps.getProperty("am.encode.mode", "ECB");

            // padding
            padding_ = sysProps.getProperty("am.encode.padding", "PKCS5Padding");

            // Transformation is of the form <algorithm/mode/padding>
            transformation_ = algorithm_ + "/" + mode_ + "/" + padding_;

            // Populate the secret key.
            loadKey();
        } catch (Throwable exc) {
            // Catches everything, including errors from loadKey, so a bad key or algorithm does
            // not stop getInstance from returning an instance.
            exc.printStackTrace();

            // don't throw anything here.
        }

    }

    /**
     * Returns only what getDecodedProps last stored; it does no loading itself.
     */
    public Properties getDecodeProps() {
        return decodedProps_;
    }

    /**
     * Loads a properties resource and returns its entries in plain text, decrypting them only when
     * the marker pair is present. A missing resource gives a null URL, and the resulting
     * exception, like any decrypt failure, is wrapped in a RemoteException.
     */
    public Properties getDecodedProps(String filename) throws RemoteException {
        try {
            AMCryptoManager.class.getClassLoader();
            // Looked up with the system class loader, which can differ from the loader used for
            // encode.properties.filename in the constructor.
            URL propertiesURL = ClassLoader.getSystemResource(filename);
            Properties props = new Properties();
            Properties desProps = new Properties();
            props.load(propertiesURL.openStream());
            String sanProp = props.getProperty(sanityPropKey_);
            // Unmarked files pass through unchanged, so plain and encrypted property files can be
            // read by the same call.
            if ((sanProp == null) || (!sanProp.equals(sanityPropVal_))) {
                // not encrypted: use the properties as they are
                decodedProps_ = props;
                return decodedProps_;
            }
            // The marker is removed first because it is not ciphertext and decrypting it would
            // fail.
            props.remove(sanityPropKey_);
            Enumeration keyIter = props.keys();
            while(keyIter.hasMoreElements()) {
                String key = (String) keyIter.nextElement();
                String val = props.getProperty(key);
                // Keys and values were encrypted separately by encryptPropertyFile, so each is
                // decrypted on its own.
                String desKey = decrypt(key);
                String desVal = decrypt(val);
                desProps.put(desKey, desVal);
            }
            decodedProps_ = desProps;
        } catch (Exception e1) {
            throw new RemoteException(e1.toString(), e1);
        }
        return decodedProps_;
    }

    /**
     * Copies every name, including names from the Properties defaults, into the JVM-wide system
     * properties, replacing existing values.
     */
    public void loadIntoSystemProperties(Properties props) {
        // set system props
        Enumeration keyIter = props.propertyNames();
        while(keyIter.hasMoreElements()) {
            String name = (String) keyIter.nextElement();
            System.setProperty(name, props.getProperty(name));
        }
    }

    /**
     * Makes a fresh key for the configured algorithm and returns it in the same dash-separated
     * form that am.encode.key expects. It returns null for an unsupported key length, and wraps
     * other failures in RemoteException.
     */
    public String generateSecretKey() throws RemoteException {
        try {
            KeyGenerator keyGen = null;
            // The provider given here is the one from am.encode.provider.
            if (provider_ != null) {
                keyGen = KeyGenerator.getInstance(algorithm_, provider_);
            } else {
                keyGen = KeyGenerator.getInstance(algorithm_);
            }
            // init is called only for a positive length, so the generator's default size is kept
            // otherwise.
            if (keylength_ > 0) {
                try {
                    keyGen.init(keylength_);
                } catch(InvalidParameterException e) {
                    System.out.println("Keylength specified is invalid for the algorithm. algorithm="+algorithm_+" keylength="+keylength_);
                    // Returns before anything is written, so encodedkey.txt is not touched in this
                    // case.
                    return null;
                }
            }

            SecretKey secKey = keyGen.generateKey();
            byte[] encodedBytes = secKey.getEncoded();
            // getEncoded gives the raw key bytes; for example, bytes {1, -2} become "1-254", which
            // loadKey can read back.
            String encodedStr = bytes2String(encodedBytes);
            System.out.println("Key file has been created in the same directory with name encodedkey.txt.  Use it with am.encode.key property to encode and decode");
            BufferedWriter writer = null;
            try {
        	// Written to the process's working directory, replacing any earlier encodedkey.txt.
        	writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("encodedkey.txt")));
        	writer.write(encodedStr);
            }
            finally {
                try {
        		if(writer != null)
        			writer.close();
        	} catch(Throwable e) {}
            }
            return encodedStr;
        } catch (Throwable exc) {
            throw new RemoteException("Error when generating private key", exc);
        }
    }
    
    /**
     * Returns str unchanged when decryption fails, so a value that was never encrypted still comes
     * back usable.
     */
    public String getDecryptedValue(String str) {
        String result = str;

        try {
          result = decrypt(str);
        }
        catch (Throwable exc) {
          // fall back to the value as given
        }


        return result;
    }    

    /**
     * The platform default charset turns the text into bytes, and decrypt turns the bytes back
     * with the same default. A string encrypted under one default charset may therefore read back
     * differently under another.
     */
    public String encrypt(String clearStr) throws RemoteException {
        String result = null;
        try {
            // A new Cipher is made per call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance(transformation_);
            cipher.init(Cipher.ENCRYPT_MODE, secKey_);

            byte[] clearBytes = clearStr.getBytes();
            byte[] enBytes = cipher.doFinal(clearBytes);

            // The output holds only digits and dashes, so it can sit on one line of a text or
            // property file.
            result = bytes2String(enBytes);
        } catch (Throwable exc) {
            throw new RemoteException("Error occured during encryption", exc);
        }

        return result;
    }

    /**
     * Reverses encrypt: it parses the dash-separated bytes, decrypts them with the shared key and
     * builds a String in the default charset. Malformed numbers, a wrong key or bad padding all
     * end in a RemoteException.
     */
    public String decrypt(String enStr) throws RemoteException {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(transformation_);
            cipher.init(Cipher.DECRYPT_MODE, secKey_);

            // Parsing errors from string2Bytes are caught below and reported as decryption errors.
            byte[] enBytes = string2Bytes(enStr);
            byte[] deBytes = cipher.doFinal(enBytes);
            result = new String(deBytes);

        } catch (Throwable exc) {
            throw new RemoteException("Error occured during decryption", exc);
        }
        return result;
    }


    /**
     * Writes filename + ".encoded", encrypting each input line on its own so decryptFile can work
     * line by line. Failures are printed, not thrown, and leave any lines already written in the
     * output.
     */
    public void encryptFile(String filename) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            String line = null;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename+".encoded")));

            // put sanity constant
            line = encrypt(sanityKey_);
            // The marker must come first; decryptFile checks only the first line before decrypting
            // the rest.
            writer.write(line);
            writer.newLine();

            // encrypt rest of the lines
            while((line = reader.readLine()) != null) {
                // readLine drops line terminators, and newLine writes the platform separator, so
                // line endings may change.
                String tmpLine = encrypt(line);
                writer.write(tmpLine);
                writer.newLine();

            }
        } catch (Throwable exc) {
            exc.printStackTrace();
        } finally {
            try {
              if(reader != null)
                reader.close();
            } catch(Throwable e) {}

            try {
              if(writer != null)
                writer.close();
            } catch(Throwable e) {}
        }
    }

    /**
     * Writes filename + ".decoded" with each line decrypted, after checking that the first line
     * decrypts to the marker. All problems are printed, and no exception reaches the caller.
     */
    public void decryptFile(String filename) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            String line = null;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename+".decoded")));

            // empty check
            line = reader.readLine();

            // An input with no lines at all stops here, before any decryption.
            if (line == null) {
                System.out.println("Empty file, nothing to decrypt: " + filename);
                return;
            }

            // Ciphertext lines always hold "-" between bytes, so a first line without it cannot be
            // output of encryptFile.
            if (( line.indexOf("-")) == -1 ) {
                // if line does not have delimiters like "-",
                // something wrong - file might not have been encrypted, bailing out.
                System.out.println("File: " + filename + " was not encrypted using AM encypter or File was tampered after encyption, cannot decrypt, bailing out..");
                return;
            }

            // A wrong key usually throws here because of bad padding, which is printed by the
            // catch below.
            String tmpLine = decrypt(line);

            // Even a line that decrypts without error must equal the marker text, which catches a
            // different key or a changed first line.
            if (!tmpLine.equals(sanityKey_)) {
                System.out.println("File: " + filename + " was tampered after encryption, bailing out..");
                return;
            }

            // decrypt remaining lines
            while((line = reader.readLine()) != null) {
                // Any line that fails to decrypt stops the loop, leaving only the lines before it
                // in the output.
                String tmpLine1 = decrypt(line);

                writer.write(tmpLine1);
                writer.newLine();

            }
        } catch (Throwable exc) {
            exc.printStackTrace();
        } finally {
            try {
              if(reader != null)
                reader.close();
            } catch(Throwable e) {}

            try {
              if(writer != null)
                writer.close();
            } catch(Throwable e) {}
        }
    }


    /**
     * Writes filename + ".enc.props" with every key and value encrypted, plus the plain marker
     * pair. Errors are printed and not thrown.
     */
    public void encryptPropertyFile(String filename) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            String line = null;
            Properties props = new Properties();
            Properties encProps = new Properties();
            fis = new FileInputStream(filename);
            props.load(fis);

            Enumeration keyIter = props.keys();
            while(keyIter.hasMoreElements()) {
                String key = (String) keyIter.nextElement();
                String val = props.getProperty(key);
                String encKey = encrypt(key);
                String encVal = encrypt(val);
                // Keys are encrypted too, so the output shows no property names except the marker.
                encProps.put(encKey, encVal);
            }

            // Added after the loop so the marker is not encrypted, which lets decryptPropertyFile
            // and getDecodedProps find it by its plain key.
            encProps.put(sanityPropKey_,sanityPropVal_);
            fos = new FileOutputStream(filename+".enc.props");
            // Properties.store escapes special characters, and Properties.load restores them when
            // the file is read back.
            encProps.store(fos, "# AM Encoded Props");
            System.out.println("Encyption of property file: "+filename+" successful, output filename: "+filename+".enc.props");

        } catch (Throwable exc) {
            exc.printStackTrace();
        } finally {
            try {
              if(fis != null)
                fis.close();
            } catch(Throwable e) {}

            try {
              if(fos != null)
                fos.close();
            } catch(Throwable e) {}
        }
    }

    /**
     * Writes filename + ".des.props" with all keys and values decrypted, only when the input holds
     * the exact marker pair. Errors are printed and not thrown.
     */
    public void decryptPropertyFile(String filename) {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            String line = null;
            Properties props = new Properties();
            Properties desProps = new Properties();
            fis = new FileInputStream(filename);
            props.load(fis);

            // Both the key and the value must match; a file with the marker key but another value
            // is also rejected.
            String sanProp = props.getProperty(sanityPropKey_);
            if ((sanProp == null) || (!sanProp.equals(sanityPropVal_))) {
                System.out.println("File: " + filename + " was not encrypted using AM encypter or File was tampered after encyption, cannot decrypt, bailing out..");
                return;
            }

            // Removed so the loop below decrypts only entries that were written by
            // encryptPropertyFile.
            props.remove(sanityPropKey_);

            Enumeration keyIter = props.keys();
            while(keyIter.hasMoreElements()) {
                String key = (String) keyIter.nextElement();
                String val = props.getProperty(key);
                // Two encrypted keys that decrypt to the same text keep only the entry processed
                // last.
                String desKey = decrypt(key);
                String desVal = decrypt(val);
                desProps.put(desKey, desVal);
            }

            // Nothing is written if any entry fails to decrypt, because the exception skips this
            // step.
            fos = new FileOutputStream(filename+".des.props");
            desProps.store(fos, "# AM Decoded Props");
            System.out.println("Decyption of property file: "+filename+" successful, output filename: "+filename+".des.props");

        } catch (Throwable exc) {
            exc.printStackTrace();
        } finally {
            try {
              if(fis != null)
                fis.close();
            } catch(Throwable e) {}

            try {
              if(fos != null)
                fos.close();
            } catch(Throwable e) {}
        }
    }

    /**
     * Produces the text form used for keys and ciphertext: each byte as an unsigned decimal, with
     * "-" between bytes. For example, {-1, 16, 0} gives "255-16-0", and an empty array gives "".
     */
    private String bytes2String(byte[] encoded) {
        StringBuffer buff = new StringBuffer();
        for (int i=0; i<encoded.length; i++) {
            // The mask maps signed bytes to 0..255, so -1 becomes 255 rather than "-1", which
            // would clash with the separator.
            buff.append( 0xFF & encoded[i] );
            // No separator after the last byte, so the tokens split back into exactly the original
            // count.
            if ((i+1) < encoded.length) {
                buff.append("-");
            }
        }
        return buff.toString();
    }

    /**
     * Reverses bytes2String: "255-16-0" gives {-1, 16, 0}. StringTokenizer skips empty tokens, so
     * "1--2" reads as two bytes, and non-numeric tokens throw NumberFormatException.
     */
    private byte[] string2Bytes(String encodedStr) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // An empty string gives no tokens and an empty array.
            StringTokenizer tok = new StringTokenizer(encodedStr,"-");
            byte[] result = new byte[tok.countTokens()];
            while(tok.hasMoreTokens()) {
                String token = tok.nextToken();
                // The cast keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0.
                byte temp = (byte) Integer.parseInt(token);
                bos.write(temp);
            }
            // The array built from the stream replaces the one sized from the token count.
            result = bos.toByteArray();
            return result;
        } finally {
    	  try {
            if(bos != null) 
            bos.close();
    	  } catch(Throwable e) {}
        }
    }

    /**
     * Builds secKey_ from pKey_ in the dash-separated byte form, so the key's length must suit
     * algorithm_ for cipher init to succeed.
     */
    private void loadKey() throws RemoteException {
        try {
            byte[] bytes = string2Bytes(pKey_);
            // SecretKeySpec rejects an empty byte array, which happens when pKey_ holds no
            // numbers, and that failure becomes a RemoteException.
            secKey_ = new SecretKeySpec(bytes, algorithm_);
        } catch (Throwable e) {
            throw new RemoteException("Error loading secret key", e);
        }

    }
    
    /**
     * Prints the active settings for the command-line tool; the key is masked.
     */
    private void printAMCryptoProps() {
        // Distinguishes a found resource from a null or "" encodePropFile_.
        if (encodePropFile_ != null && encodePropFile_.length() != 0) {
            System.out.println("AMCrypto using encoding properties from file:"+encodePropFile_);
        } else {
            System.out.println("AMCrypto encoding properties file is not specified or could not be found. Using defaults.");            
        }
        // the key itself is never printed
        System.out.println("am.encode.key=********");
        if (provider_ != null) {
            System.out.println("am.encode.provider="+provider_);
        } else {
            System.out.println("am.encode.provider is not specified.");            
        }
            
        System.out.println("am.encode.algorithm="+algorithm_);

        // Matches generateSecretKey, which uses keylength_ only when it is positive.
        if (keylength_ > 0) {
            System.out.println("am.encode.keylength="+keylength_);
        } else {
            System.out.println("am.encode.keylength is not specified.");            
        }

        System.out.println("am.encode.mode="+mode_);
        System.out.println("am.encode.padding="+padding_);

        return;
    }

    // simple test main method.
    public static void main(String[] args) {

        // Every Throwable, including RemoteException from the operations, is printed here, not
        // passed to the JVM.
        try {
            String usage = "amcrypto.sh [-genkey] [-encrypt <input>] [-encyptPropertyFile < file>]";

            // With no arguments the tool exits with status 1 before the instance is built.
            if (args.length <= 0) {
                System.out.println(usage);
                System.exit(1);
            }
            // Building the instance loads settings and the key; printAMCryptoProps then shows what
            // the chosen option will use.
            AMCryptoManager inst = AMCryptoManager.getInstance();
            
            inst.printAMCryptoProps();
            
            String param1 = args[0];
            // Options are matched case-insensitively, and -genkey is the only one that takes no
            // second argument.
            if (param1 != null && param1.equalsIgnoreCase("-genkey")) {
                String key = inst.generateSecretKey();
                if (key != null) {
                    System.out.println("Your secret key is as follows, use it by setting System Property am.encode.key for encoding & decoding");
                    System.out.println(key);
                } else {
                    System.out.println("Secret key could not be generated.");
                }              
                return;
            }
            
            
            // Every option except -genkey needs exactly one operand, so extra arguments are
            // rejected here.
            if (args.length != 2) {
                System.out.println(usage);
                System.exit(1);
            }
            // The plaintext comes from the command line as a single argument.
            if (param1 != null && param1.equalsIgnoreCase("-encrypt")) {
                String param2 = args[1];
                String res = inst.encrypt(param2);
                System.out.println("Your encrypted value is as follows:");
                System.out.println(res);
                return;
            }

            // Accepts a ciphertext string as printed by -encrypt, in the dash-separated byte form.
            if (param1 != null && param1.equalsIgnoreCase("-decrypt")) {
                String param2 = args[1];
                String res = inst.decrypt(param2);
                System.out.println("Your decrypted value is as follows:");
                System.out.println(res);
                return;
            }

            // The option name is compared exactly as spelled here, case aside; the success message
            // prints even if encryptPropertyFile only reported an error.
            if (param1 != null && param1.equalsIgnoreCase("-encyptPropertyFile")) {
                String param2 = args[1];
                inst.encryptPropertyFile(param2);
                System.out.println("Your file has been encrypted, check the current directory");
                return;
            }

            // The success message prints even when decryptPropertyFile bailed out or failed,
            // because that method reports problems by printing and not by throwing.
            if (param1 != null && param1.equalsIgnoreCase("-decryptPropertyFile")) {
                String param2 = args[1];
                inst.decryptPropertyFile(param2);
                System.out.println("Your file has been decrypted, check the current directory");
                return;
            }
            
            // Reached for any unknown option given with an operand.
            System.out.println(usage);
            System.exit(1);        

        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }   

  }
