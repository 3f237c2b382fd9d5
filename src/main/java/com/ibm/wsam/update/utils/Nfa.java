package com.ibm.wsam.update.utils;

import java.util.ArrayList;
import java.util.Iterator;

/** A simple non-deterministic finite state automaton (with no
 * <i>epsilon</i> transitions).
 * 
 */
public class Nfa implements Cloneable {

    /**
     * This class describes an automaton transition.
     */
    public static class Transition {
        
        /**
         * Creates a new transition with specified condition and the
         * state to change to when the transition is performed <i>if</i> the
         * condition is true.
         *
         * @param c a condition to be true to perform
         * the transition; <code>ANY_CONDITION</code> means that the
         * transition is performed unconditionally
         * @param s a state to change to
         */
        public Transition(Condition c, State s) {
            this.condition = c;
            this.nextState = s;
        }
        
        /**
         * A condition to be true to perform the transition; or
         * <code>null</code> to perform the transition regardless of any
         * input.
         */
        public Condition condition;
        
        /**
         * a state to change to.
         */
        public State nextState;
    }

    /**
     * This class describes an state of an automaton.
     */
    public static class State {

        /**
         * A <code>true</code> value states that the automaton is in a
         * final state; <code>false</code> - in not final state.
         */
        public boolean isFinal;

        /**
         * A list of outgoing {@link Transition transitions}.
         */
        public ArrayList transitions = new ArrayList();
    }

    /**
     * Defines a transition condition.
     * @see #doTransition
     * @see Transition#condition
     */
    public interface Condition {
        /**
         * Checks if an input object matches this condition.
         * @param input an object to check against this condition
         * @return <code>true</code> if the input object matches this
         * condition; <code>false</code> - otherwise.
         */
        public boolean matches(Object input);
    }

    /**
     * Current set of states, starting with only the initial state. doTransition replaces this list
     * instead of editing it, which is what lets shallow clones share it.
     */
    private ArrayList states = new ArrayList();
    
    /**
     * Special condition which is true regardless of the input
     * value. This constant declared equal to <code>null</code>.
     */
    public static final Condition ANY_CONDITION = null;

    /**
     * Creates a new automaton with specified initial state.
     * @param initialState an automaton's initial state
     */
    public Nfa(State initialState) {
        this.states.add(initialState);
    }

    /**
     * Performs an automaton transition. A transition is performed
     * from each current automaton state using all outgoing
     * transitions conditions of which match the supplied
     * <code>input</code> object. The resulting states are then saved
     * as current (transitions from them are used in the next call to
     * <code>doTransition</code>).
     *
     * @param input an object to be matched agains conditions at the
     * next {@link Transition transitions}
     * @return <code>true</code> - if the automaton is (or at least
     * may be) in some state; <code>false</code> - if there were no
     * matching transitions, therefore, the automaton has no state.
     */
    public boolean doTransition(Object input) {

        ArrayList newStates = new ArrayList();
        
        for (Iterator iter = this.states.iterator(); iter.hasNext();) {

            State state = (State) iter.next();
            
            for (Iterator trIter = state.transitions.iterator(); trIter.hasNext();) {

                Transition tr = (Transition) trIter.next();
                // ANY_CONDITION is null, so the identity test must come first to avoid calling
                // matches on a null condition.
                if (tr.condition == ANY_CONDITION || tr.condition.matches(input)) {
                    // A state reached by several transitions is added once per transition.
                    // Duplicates don't change the results, but they can grow the list.
                    newStates.add(tr.nextState);
                }
            }
        }

        // Assigning a new list rather than clearing the old one keeps clones made before this call
        // in their earlier states.
        this.states = newStates;
        
        // Once the set is empty it stays empty, and every later call returns false.
        return this.states.size() != 0;
    }

    /**
     * Checks if the automaton's current state is final, i.e. :
     * <ul>
     * <li> there exists a current state; and
     * <li> this current state is final ({@link State#isFinal isFinal == true}).
     * </ul>
     * @return <code>true</code> if the automaton's current state is
     * final; <code>false</code> - otherwise.
     * @see State#isFinal
     */
    public boolean isInFinalState() {
        
        // True if any of the possibly several current states is final.
        for (Iterator iter = this.states.iterator(); iter.hasNext();) {
            State state = (State) iter.next();
            if (state.isFinal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clones this automaton. This allows, to do for example after
     * following sequence of calls : <code> Nfa nfa = ...; if
     * (nfa.doTransition(omission)) { clonedNfa = nfa.clone(); //
     * becase the the automaton is now in the state reachable from
     * its intial state by the <code>omission</code> transition if
     * (clonedNfa.doTransition(commission)) { if
     * (clonedNfa.isInFinalState) { // becase the the automaton is
     * now in final state reachable from its initial state by the
     * sequence of <code>omission</code> followed by
     * <code>commission</code> transitions and, of course, can't be
     * in other states. ... } } }</code>
     * 
     * Here either of 3 automaton instances <code>nfa</code>,
     * <code>clonedNfa</code>, or the result of call to
     * <code>clonedNfa.clone()</code>, can be discarded (then or
     * later) as any transition called on them can't influence the
     * other two (but each of them can be cloned and the
     * <code>commission</code> transition can be called on each of
     * the {@link #clone clones} regardless the other ones).
     * 
     * @return a copy of current automaton.
     */
    public Object clone() {

        try {
            // This is a shallow copy: the states list and the State objects are shared. Runs stay
            // independent only because doTransition never mutates the list, and States must not be
            // edited after cloning.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Should not happen; because Nfa supports cloning.
            throw new InternalError();
        }
    }
}
